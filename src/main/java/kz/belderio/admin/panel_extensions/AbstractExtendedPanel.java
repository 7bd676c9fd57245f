/*
 * Base for extra panels tied to a list panel's table; subclasses implement changeFocus to update
 * their controls when the list's selection changes.
 */
package kz.belderio.admin.panel_extensions;

import java.io.Serializable;

import kz.belderio.admin.panels.AbstractPanel;

public abstract class AbstractExtendedPanel extends AbstractPanel implements Serializable {
    private static final long serialVersionUID = -4753216420605439202L;

    /**
     * Вызывается, если в основной панели фокус изменился
     */
    public abstract void changeFocus();

}
