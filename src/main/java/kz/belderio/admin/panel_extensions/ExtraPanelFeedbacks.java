/*
 * Adds an "Отзывы" button beside a list panel. For the selected row, the button opens a modal
 * window with a DBListPanel of MFeedback records whose CID equals that row's ID. The button is
 * enabled only while a row is selected, which changeFocus keeps in sync. Non-admin users see only
 * feedback whose ownerID is their UID. Add, change and delete rights come from the application's
 * screen permission sets for the feedback menu entry.
 */
package kz.belderio.admin.panel_extensions;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Table;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import kz.belderio.admin.AdminMain;
import kz.belderio.admin.TabFeedback;
import kz.belderio.admin.constants.AccessConstants;
import kz.belderio.admin.panels.DBListPanel;
import kz.belderio.admin.panels.Dimension;
import kz.belderio.admin.panels.model.CustomDescriptor;
import kz.belderio.admin.panels.model.CustomImageField;
import kz.belderio.db.Constraint;
import kz.belderio.db.model.MFeedback;

public class ExtraPanelFeedbacks extends AbstractExtendedPanel implements Serializable {
    private static final long serialVersionUID = 711754256190346567L;

    private final Table table;
    private final Button btMenu = new Button("Отзывы");

    public ExtraPanelFeedbacks(final AdminMain application, final DBListPanel<?> pnlParent) {
        final AbstractLayout panelLayout = (AbstractLayout) getContent();
        panelLayout.setMargin(false);
        // Shares the parent's table so both the click handler and changeFocus read its current
        // selection.
        this.table = pnlParent.table;

        btMenu.addListener(new Button.ClickListener() {
            private static final long serialVersionUID = 4542127344900596681L;

            public void buttonClick(final Button.ClickEvent event) {
                final Window window = new Window("Отзывы");
                window.setModal(true);
                window.center();
                Dimension dim = Dimension.get80(table.getApplication());
                window.setWidth(dim.iWidth + "px");
                window.setHeight(dim.iHeight + "px");
                window.setVisible(true);

                AdminMain app = (AdminMain) pnlParent.getApplication();
                CustomDescriptor dscr = TabFeedback.buildDescriptor(app);
                Constraint constraint = new Constraint();
                // The cast needs a selected row with an Integer item ID; keeping the button
                // disabled without a selection covers the null case.
                int ID = (Integer) table.getValue();
                // Filters feedback by CID, so selecting row 12 lists the feedback whose CID is 12.
                Constraint.Criterion criterion = new Constraint.Criterion("CID", ID);
                constraint.criteria.add(criterion);
                if (!application.isAdmin) {
                    constraint.criteria.add(new Constraint.Criterion("ownerID", application.UID));
                }

                // Rights are rebuilt on each click from the three screen sets, keyed by the ID of
                // the menu element registered for MFeedback; if no set contains it, the set stays
                // empty.
                AdminMain.MenuElement menuElement = application.mapMenuClass.get(MFeedback.class);
                Set<AccessConstants.EditMode> setEditMode = new HashSet<AccessConstants.EditMode>();
                if (application.screenAdd.contains(menuElement.ID))
                    setEditMode.add(AccessConstants.EditMode.ADD);
                if (application.screenDelete.contains(menuElement.ID))
                    setEditMode.add(AccessConstants.EditMode.DELETE);
                if (application.screenEdit.contains(menuElement.ID))
                    setEditMode.add(AccessConstants.EditMode.CHANGE);

                DBListPanel<MFeedback> panel = new DBListPanel<MFeedback>(app, MFeedback.class, dscr,
                        Dimension.get80(app), setEditMode, constraint);
                // Attaches an image uploader bound to the descriptor's "image" field before the
                // first reload.
                panel.addPanel(new ExtraPanelImageUploader(panel, (CustomImageField) dscr.mapDBFields.get("image")), false);
                panel.reload();
                AbstractLayout panelLayout = (AbstractLayout) panel.getContent();
                panelLayout.setMargin(false);

                window.setContent(panel);
                pnlParent.getApplication().getMainWindow().addWindow(window);
            }
        });
        // Starts disabled because no row is selected yet.
        this.btMenu.setEnabled(false);
        this.addComponent(btMenu);

    }

    @Override
    public void changeFocus() {
        if (table.getValue() == null) {
            btMenu.setEnabled(false);
        } else {
            btMenu.setEnabled(true);
        }
    }

}
