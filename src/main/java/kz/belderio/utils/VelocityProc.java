/*
 * Renders a Velocity template found on the classpath with the given name-to-value map and returns
 * the output as a string.
 */
package kz.belderio.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class VelocityProc {
	
	private static Log log = LogFactory.getLog(VelocityProc.class);
	private static final String LOG = "[VELOCITY] ";
	
	public static String run(String sTemplate, Map<String, Object> context) throws Exception {
		StringWriter writerResult = new StringWriter();
		PrintWriter out = new PrintWriter(writerResult);
        /*  create a context and add data */
        VelocityContext vc = new VelocityContext();
        // Each map entry becomes a template variable of the same name; a null map throws
        // NullPointerException here.
        for(String sKey : context.keySet()) {
        	vc.put(sKey, context.get(sKey));
        }
        /*  initialize the Velocity engine */
        Properties p = new Properties();
        // With the classpath loader, sTemplate is a resource path on the classpath, not a
        // file-system path; the engine is configured this way on every call.
        p.put("resource.loader", "class");
        p.put("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        Velocity.init(p);
        /*  next, get the Template  */
        Template t = Velocity.getTemplate(sTemplate, "UTF-8");
        /*  now render the template into a StringWriter */
        t.merge( vc, out );
        /*  then flush into the result. */
        out.flush();
        out.close();
        // A missing template or a parse error has already thrown out of run before this point.
        log.debug(LOG + writerResult.toString());
        return writerResult.toString();
	}
	
}
