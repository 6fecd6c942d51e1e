/*
 * Groups Spring view names by application area in nested constant interfaces, so controllers can
 * refer to them as, for example, ControllerConstants.Views.Pages.IP.TicketEdit. Every field is
 * implicitly public static final, and values containing a slash name views in a subfolder.
 */
package net.belsavia.ehelpdesk.web.controllers;

public interface ControllerConstants {

    /**
     * Empty container types that only serve to namespace the constants.
     */
    interface Views {
        interface Pages {
            interface IP {
                String TicketHistoryEdit = "ticketHistoryEdit";
                String TicketEdit = "ticketEdit";
                String NoTicketAccess = "noTicketAccess";
            }

            interface TicketFilter {
                String TicketFilterEdit = "ticketFilterEdit";
                String ReportEdit = "reportEdit";
            }

            interface Config {
                String DBConfig = "dbConfig";
                String WidgetEdit = "dashboards/widgetEdit";
                String TicketTemplateEdit = "ticketTemplates/ticketTemplateEdit";
                String TemplateMasterWorkflowEdit = "ticketTemplates/templateMasterWorkflowEdit";
                String TemplateMasterRecurrenceEdit = "ticketTemplates/templateMasterRecurrenceEdit";
                String TemplateMasterEdit = "ticketTemplates/templateMasterEdit";
            }

            interface Ticket {
                String TicketHistoryEdit2 = "ticketHistoryEdit2";
            }

            interface Asset {
                String VendorImport = "vendorImport";
                String AssetImport = "assetImport";
                String SearchZen10Asset = "searchZen10Asset";
            }

            interface Pda {
                String TicketEditPda = "ticketEditPDA";
            }
        }
    }

}
