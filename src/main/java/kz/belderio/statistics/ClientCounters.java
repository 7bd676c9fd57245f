/*
 * Adds up, for each agent class, the reported request times and the number of requests, in two
 * concurrent maps.
 */
package kz.belderio.statistics;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Per-agent request counters: summed request time and request count.
 */
public class ClientCounters {

	public static final ConcurrentHashMap<Class<?>, AtomicLong> mapSumTime = new ConcurrentHashMap<Class<?>, AtomicLong>();
	public static final ConcurrentHashMap<Class<?>, AtomicLong> mapRequestCountes = new ConcurrentHashMap<Class<?>, AtomicLong>();
	
	public static void addRequestTime(Class<?> agent, long time) {
		AtomicLong atomlSumTime = mapSumTime.get(agent);
		// If two threads both see null, putIfAbsent keeps only the first counter, and the re-read
		// returns that stored one, so neither thread's time is lost.
		if(atomlSumTime==null) {
			mapSumTime.putIfAbsent(agent, new AtomicLong(0));
			atomlSumTime = mapSumTime.get(agent);
		}
		atomlSumTime.addAndGet(time);

		AtomicLong atomlRequestCounter = mapRequestCountes.get(agent);
		if(atomlRequestCounter==null) {
			mapRequestCountes.putIfAbsent(agent, new AtomicLong(0));
			atomlRequestCounter = mapRequestCountes.get(agent);
		}
		atomlRequestCounter.incrementAndGet();
	}
	
}
