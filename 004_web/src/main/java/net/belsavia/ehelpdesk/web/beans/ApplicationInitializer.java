/*
 * Runs once after Spring builds the bean, bringing stored data and settings up to date and
 * publishing startup flags for the web tier. The init method calls each step in a fixed order:
 * database setup, loading bundled property files into the properties store, permissions, mail,
 * LDAP migration then LDAP setup, display and license flags, and then a series of data migrations
 * and default records. Most steps read settings through propertiesService and copy them into
 * servlet context attributes, which are the shared state this class produces. One-time work is
 * guarded by boolean properties such as slaInitialized and removedAssetAccountingInfoConstraint,
 * so later startups skip it.
 */
package net.belsavia.ehelpdesk.web.beans;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.servlet.ServletContext;

import net.belsavia.ehelpdesk.common.utils.GLPasswordCipher;
import net.belsavia.ehelpdesk.domain.KnowledgeBase;
import net.belsavia.ehelpdesk.domain.LdapConfig;
import net.belsavia.ehelpdesk.domain.LdapField;
import net.belsavia.ehelpdesk.domain.MyTicketTab;
import net.belsavia.ehelpdesk.domain.TicketPriority;
import net.belsavia.ehelpdesk.domain.sla.BusinessHoursCalendar;
import net.belsavia.ehelpdesk.domain.sla.Rule;
import net.belsavia.ehelpdesk.domain.sla.SLAModel;
import net.belsavia.ehelpdesk.domain.ticket.TicketFilter;
import net.belsavia.ehelpdesk.domain.utils.Approval;
import net.belsavia.ehelpdesk.service.CustomFieldsService;
import net.belsavia.ehelpdesk.service.DatabaseHandlerService;
import net.belsavia.ehelpdesk.service.GroupService;
import net.belsavia.ehelpdesk.service.KnowledgeBaseService;
import net.belsavia.ehelpdesk.service.LdapConfigService;
import net.belsavia.ehelpdesk.service.LdapFieldService;
import net.belsavia.ehelpdesk.service.LdapService;
import net.belsavia.ehelpdesk.service.LicenseService;
import net.belsavia.ehelpdesk.service.MailService;
import net.belsavia.ehelpdesk.service.MyTicketTabService;
import net.belsavia.ehelpdesk.service.PropertiesService;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.StatusService;
import net.belsavia.ehelpdesk.service.TicketFilterService;
import net.belsavia.ehelpdesk.service.TicketPriorityService;
import net.belsavia.ehelpdesk.service.TicketResolutionService;
import net.belsavia.ehelpdesk.service.UpdateCheckerService;
import net.belsavia.ehelpdesk.service.UserRoleGroupService;
import net.belsavia.ehelpdesk.service.acl.PermissionInitializerService;
import net.belsavia.ehelpdesk.service.acl.SecurityLevelService;
import net.belsavia.ehelpdesk.service.asset.AccountingInfoMigrationService;
import net.belsavia.ehelpdesk.service.asset.AssetService;
import net.belsavia.ehelpdesk.service.sla.BusinessHoursService;
import net.belsavia.ehelpdesk.service.sla.ResponseResolutionDateMigrationService;
import net.belsavia.ehelpdesk.service.sla.SLAModelService;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationInitializer {
    private final Log log = LogFactory.getLog(getClass());

    /**
     * Most public methods write their results here as application-scope attributes. The values are
     * copied at call time, so a later property change is not seen in the context until the
     * matching method runs again.
     */
    @Autowired
    private ServletContext servletContext;
    @Autowired
    private PropertiesService propertiesService;
    @Autowired
    private MailService mailService;
    @Autowired
    private LdapService ldapService;
    @Autowired
    private LicenseService licenseService;
    @Autowired
    private GroupService groupService;
    @Autowired
    private UserRoleGroupService userRoleGroupService;
    @Autowired
    private StatusService statusService;
    @Autowired
    private TicketFilterService ticketFilterService;
    @Autowired
    private PermissionInitializerService permissionInitializerService;
    @Autowired
    private DatabaseHandlerService databaseHandlerService;
    @Autowired
    private AssetService assetService;
    @Autowired
    private AccountingInfoMigrationService accountingInfoMigrationService;
    @Autowired
    private CustomFieldsService customFieldService;
    @Autowired
    private UpdateCheckerService updateCheckerService;
    @Autowired
    private RoleService roleService;
    @Autowired
    private TicketResolutionService ticketResolutionService;
    @Autowired
    private BusinessHoursService bhcService;
    @Autowired
    private TicketPriorityService ticketPriorityService;
    @Autowired
    private SLAModelService slaModelService;
    @Autowired
    private ResponseResolutionDateMigrationService responseResolutionDateMigrationService;
    @Autowired
    private SecurityLevelService securityLevelService;
    @Autowired
    private LdapConfigService ldapConfigService;
    @Autowired
    private LdapFieldService ldapFieldService;
    @Autowired
    private MyTicketTabService myTicketTabService;
    @Autowired
    private KnowledgeBaseService knowledgeBaseService;

    @PostConstruct
    public void init() {
        log.debug("called ApplicationInitializer.init()");


        // Comes first, ahead of every step that reads or writes stored data through the services.
        databaseHandlerService.databaseInit();
        // Bundled property files are pushed into the properties store before any step below reads
        // a setting, so their keys are visible to mail, LDAP, license and SLA setup.
        initApplicationProperties();
        permissionInitializerService.init();
        mailInit();
        // Must precede ldapInit: it moves legacy ldap* properties into an LdapConfig record before
        // ldapService.init is asked whether integration is enabled.
        migrateLdapData();
        ldapInit();
        collaborationInit();
        applicationCustomizationInit();
        licenseInit();
        statusService.init();
        roleService.init();
        // Filters are initialised before setOobOnTicketTabs, which then loads every filter,
        // including inactive ones, and rewrites its OOB and active flags.
        ticketFilterInit();
        setOobOnTicketTabs();
        setKnowledgeBaseApproval();
        accountingInfoMigrationInit();
        customFieldService.migrateFieldTypes();
        updateCheckerService.checkForUpdate();
        ticketResolutionService.init();
        // slaInit may start a background thread, so init can return while ticket response,
        // resolution and closed dates are still being populated.
        slaInit();
        securityLevelService.init();

        log.debug("exiting ApplicationInitializer.init()");
    }

    /**
     * application.properties is loaded before conf/sso.properties, so a key present in both is
     * passed to saveProperties with the sso value last.
     */
    private void initApplicationProperties() {
        initProperties("application.properties");
        initProperties("conf/sso.properties");
    }

    /**
     * Loads a classpath resource and passes every key and value to
     * propertiesService.saveProperties, on every startup. A missing resource gives a null stream,
     * so nothing is loaded, the loop runs zero times and no error is logged.
     */
    private void initProperties(String propFileName) {
        Properties properties = new Properties();

        InputStream is = null;
        try {
            is = getClass().getClassLoader().getResourceAsStream(propFileName);
            if (is != null) {
                properties.load(is);
            }
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // Properties.load only stores String keys and values, so these casts hold for
                // entries read from the file.
                String key = (String) entry.getKey();
                String value = (String) entry.getValue();
                log.info("initializing property from " + propFileName + ": " + key);
                propertiesService.saveProperties(key, value);
            }

        } catch (IOException e) {
            log.error("error loading application.properties", e);
        } finally {
            // The stream is closed in finally so it is released whether loading succeeds or
            // throws; a failure to close is only printed, not rethrown.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * The foreign-key removal runs once, guarded by the removedAssetAccountingInfoConstraint
     * property; the flag is saved only after the removal returns, so if it throws the removal is
     * tried again next startup.
     */
    private void accountingInfoMigrationInit() {
        if (!propertiesService.getBoolValueByName("removedAssetAccountingInfoConstraint", false)) {
            accountingInfoMigrationService.removeAssetAccountingInfoForeignKey();
            propertiesService.saveProperties("removedAssetAccountingInfoConstraint", "true");
        }
        // Unlike the step above, the conversion is not guarded and runs on every startup.
        accountingInfoMigrationService.convertAllAccountingInfo();
    }

    private void ticketFilterInit() {
        ticketFilterService.init();
    }

    /**
     * Recomputes the OOB flag of every ticket tab and ticket filter by name: an item counts as OOB
     * only if its name is in the list from getOobTabNames. Every item is saved again on each
     * startup, even when nothing changed.
     */
    private void setOobOnTicketTabs() {
        List<String> oobNames = myTicketTabService.getOobTabNames();
        List<MyTicketTab> allTabs = myTicketTabService.getAllTabs();
        for(MyTicketTab tab : allTabs) {
            boolean isOOB = oobNames.contains(tab.getName());
            tab.setOOB(isOOB);
            myTicketTabService.save(tab);
        }
        List<TicketFilter> allTicketFilters = ticketFilterService.getAllIncludingInactive();
        for(TicketFilter filter : allTicketFilters) {
            boolean isOOB = oobNames.contains(filter.getName());
            // A null active flag is treated as active, so older filters without a value become
            // active: null gives true, Boolean.FALSE stays false.
            boolean isActive = filter.isActive() == null ? true : filter.isActive().booleanValue();
            filter.setOOB(isOOB);
            filter.setActive(isActive);
            ticketFilterService.save(filter);
        }
    }

    /**
     * Backfills knowledge base entries on every startup. A null approval becomes Approval.APPROVED
     * and an existing one is kept; a null modified date is copied from the created date, so an
     * entry created at some time with no modified date ends with both equal.
     */
    private void setKnowledgeBaseApproval() {
        List<KnowledgeBase> knowledgeBases = knowledgeBaseService.getAll();
        for(KnowledgeBase kb : knowledgeBases) {
            Approval approval = kb.getApproval() == null ? Approval.APPROVED : kb.getApproval();
            kb.setApproval(approval);
            if (kb.getModifiedDate() == null) {
                kb.setModifiedDate(kb.getCreatedDate());
            }
            knowledgeBaseService.saveKnowledgeBaseInitialization(kb);
        }
    }

    /**
     * Boolean flags default to false when the property is missing; the URL, marquee and logo
     * attachment values are copied as returned, which may be null.
     */
    public void applicationCustomizationInit() {
        servletContext.setAttribute("appCustomizationPortalUrl", propertiesService.getPropertiesValueByName("appCustomizationPortalUrl"));
        servletContext.setAttribute("appCustomizationMarquee", propertiesService.getPropertiesValueByName("appCustomizationMarquee"));
        servletContext.setAttribute("appCustomizationMarqueeUrl", propertiesService.getPropertiesValueByName("appCustomizationMarqueeUrl"));
        servletContext.setAttribute("allowUserRegistration", propertiesService.getBoolValueByName("allowUserRegistration", false));
        servletContext.setAttribute("allowLoginKbsearch", propertiesService.getBoolValueByName("allowLoginKbsearch", false));
        servletContext.setAttribute("displayKbSuggestion", propertiesService.getBoolValueByName("displayKbSuggestion", false));
        servletContext.setAttribute("samlEnabled", propertiesService.getBoolValueByName("samlEnabled", false));

        servletContext.setAttribute("useCustomSiteLogo", propertiesService.getBoolValueByName("useCustomSiteLogo", false));
        // The context attribute name differs from the property it reads:
        // customSiteLogoAttachmentId comes from siteLogoAttachId.
        servletContext.setAttribute("customSiteLogoAttachmentId", propertiesService.getPropertiesValueByName("siteLogoAttachId"));
    }

    /**
     * Publishes each calendar and collaboration integration flag, defaulting to false when unset.
     */
    public void collaborationInit() {
        servletContext.setAttribute("groupWiseIntegration6x", propertiesService.getBoolValueByName("groupWiseIntegration6x", false));
        servletContext.setAttribute("groupWiseIntegration", propertiesService.getBoolValueByName("groupWiseIntegration", false));
        servletContext.setAttribute("googleCalendarIntegration", propertiesService.getBoolValueByName("googleCalendarIntegration", false));
        servletContext.setAttribute("outlookIntegration", propertiesService.getBoolValueByName("outlookIntegration", false));
        servletContext.setAttribute("appointmentsPlatformIntegration", propertiesService.getBoolValueByName("appointmentsPlatformIntegration", false));

        // groupWiseTrustedApp is set only when both the name and the key are non-blank. Otherwise
        // the attribute is left unset rather than set to FALSE, so readers see it as absent.
        if (StringUtils.isNotBlank(propertiesService.getPropertiesValueByName("groupwiseTrustedAppName")) &&
                StringUtils.isNotBlank(propertiesService.getPropertiesValueByName("groupwiseTrustedAppKey"))) {
            servletContext.setAttribute("groupWiseTrustedApp", Boolean.TRUE);
        }
    }

    /**
     * Loads the license from the real filesystem path of LICENSE_FILE inside the web application,
     * then publishes license-derived flags. When no license is found only licenseExists is set to
     * FALSE and every other attribute below stays unset.
     */
    public void licenseInit() {
        licenseService.init(servletContext.getRealPath(LicenseService.LICENSE_FILE));
        if (licenseService.areYouThereLicense()) {
            servletContext.setAttribute("licenseExists", Boolean.TRUE);

            Integer teksInLic = licenseService.getTechnicianCount();
            Integer teksInDB = userRoleGroupService.getTechnicianCount();
            // True when the database holds more technicians than the license allows; for example
            // 12 in the database against 10 licensed gives true, and 10 against 10 gives false.
            servletContext.setAttribute("doody1", teksInDB > teksInLic);

            Integer wfpInLic = licenseService.getWFParticpantCount();
            Integer wfpInDB = userRoleGroupService.getWFParticipantCount();
            // Same comparison for workflow participants: the attribute is true only when the
            // database count is strictly greater than the licensed count.
            servletContext.setAttribute("wfparticipants_exceeded", wfpInDB > wfpInLic);

            Date now = new Date();
            Date hBomb = licenseService.getGlobalBombDate();
            // Compares epoch milliseconds; doody3 is true only once the current time is strictly
            // after getGlobalBombDate, and false when that date is null.
            if (hBomb != null) {
                servletContext.setAttribute("doody3", now.getTime() > hBomb.getTime());
            } else {
                servletContext.setAttribute("doody3", false);
            }

            servletContext.setAttribute("goody2shoes", licenseService.isEnterprise());

            Integer groupsInLic = licenseService.getGroupCount();
            Integer groupsInDB = groupService.getGroupCount();
            // True when the database holds strictly more groups than the license count.
            servletContext.setAttribute("pupu", groupsInDB > groupsInLic);

            servletContext.setAttribute("feeeetch", licenseService.isDashboard());
            servletContext.setAttribute("mga", licenseService.isTicketTemplates());
            servletContext.setAttribute("kababayan", licenseService.isScheduledReports());

            servletContext.setAttribute("ko", licenseService.isAssetTracker());

            servletContext.setAttribute("pinko", licenseService.isZen10Integration());
        } else {
            servletContext.setAttribute("licenseExists", Boolean.FALSE);
        }
    }

    /**
     * The result of mailService.init is recorded in two places, the servlet context and the
     * service itself, so both agree on whether mail is configured.
     */
    public void mailInit() {
        if (mailService.init()) {
            servletContext.setAttribute("mailConfigured", Boolean.TRUE);
            mailService.setMailConfigured(true);
        } else {
            servletContext.setAttribute("mailConfigured", Boolean.FALSE);
            mailService.setMailConfigured(false);
        }

        servletContext.setAttribute("notifyTechnician", propertiesService.getBoolValueByName("notifyTechnician", false));
        servletContext.setAttribute("notifyUser", propertiesService.getBoolValueByName("notifyUser", false));
        // notifyCcBc is the only notification flag here that defaults to true when the property is
        // missing.
        servletContext.setAttribute("notifyCcBc", propertiesService.getBoolValueByName("notifyCcBc", true));
        servletContext.setAttribute("sendLinkOnNotification", propertiesService.getBoolValueByName("sendLinkOnNotification", false));

        servletContext.setAttribute("emailDisplayName", propertiesService.getPropertiesValueByName("emailDisplayName"));
        servletContext.setAttribute("emailFromAddress", propertiesService.getPropertiesValueByName("emailFromAddress"));
    }

    /**
     * Publishes the enabled state returned by ldapService.init as an explicit TRUE or FALSE
     * attribute.
     */
    public void ldapInit() {
        Boolean ldapIntegrationEnabled = ldapService.init();
        if (ldapIntegrationEnabled) {
            servletContext.setAttribute("ldapIntegration", Boolean.TRUE);
        } else {
            servletContext.setAttribute("ldapIntegration", Boolean.FALSE);
        }
    }

     /**
      * Moves settings from the legacy ldap* properties into an LdapConfig record. A null or empty
      * ldapUrl means there is nothing to migrate, which is also the case on every startup after a
      * successful run, because the last step deletes these properties.
      */
     public void migrateLdapData() {
        String ldapUrl = propertiesService.getPropertiesValueByName("ldapUrl");
        if (ldapUrl == null || ldapUrl.isEmpty())
            return;

        LdapConfig ldapConfig = getLdapConfigFromProperties(ldapUrl);
        // Saving the config happens before the fields are attached and the properties deleted; if
        // a step throws first, the properties remain and the whole migration runs again next
        // startup.
        ldapConfigService.saveOrUpdate(ldapConfig);
        updateLdapCustomField(ldapConfig);
        deleteLdapConfigFromProperties();
    }

    /**
     * Creates the default business hours calendars and SLA model once, guarded by slaInitialized,
     * then may start the ticket date migration.
     */
    public void slaInit() {
        if (!propertiesService.getBoolValueByName("slaInitialized", false)) {
            BusinessHoursCalendar calendar95 = new BusinessHoursCalendar();
            calendar95.setName("DEFAULT 9 to 5");
            calendar95.setActive(true);
            calendar95.setMonday(true);
            calendar95.setTuesday(true);
            calendar95.setWednesday(true);
            calendar95.setThursday(true);
            calendar95.setFriday(true);
            // The 9-to-5 calendar covers Monday to Friday only; its weekend days are left at their
            // defaults.
            calendar95.setStartTime("9:00");
            calendar95.setEndTime("17:00");
            bhcService.save(calendar95);
            BusinessHoursCalendar calendar247 = new BusinessHoursCalendar();
            calendar247.setName("DEFAULT 24/7");
            calendar247.setActive(true);
            calendar247.setSunday(true);
            calendar247.setMonday(true);
            calendar247.setTuesday(true);
            calendar247.setWednesday(true);
            calendar247.setThursday(true);
            calendar247.setFriday(true);
            calendar247.setSaturday(true);
            calendar247.setStartTime("0:00");
            calendar247.setEndTime("24:00");
            // Both calendars are saved even when none of the priorities below is found.
            bhcService.save(calendar247);

            // Priorities are looked up by the fixed ids -3, -2 and -1; any that is missing simply
            // gets no rule.
            TicketPriority highpriority = ticketPriorityService.getPriorityById(-3);
            TicketPriority medpriority = ticketPriorityService.getPriorityById(-2);
            TicketPriority lowpriority = ticketPriorityService.getPriorityById(-1);

            SLAModel slaModel = new SLAModel();
            slaModel.setName("Default Model");
            slaModel.setActive(true);

            // highpriority is bound to the 24/7 calendar with a 1 hour response and 8 hour
            // resolution; the other two use the 9-to-5 calendar, with 8 and 16 hours for
            // medpriority and 16 and 40 hours for lowpriority.
            if (highpriority != null) {
                Rule rule = new Rule();
                rule.setBhCalendar(calendar247);
                rule.getPriorities().add(highpriority);
                rule.setResponseTimeDigit(1);
                rule.setResponseTimeUnit("hour");
                rule.setResolutionTimeDigit(8);
                rule.setResolutionTimeUnit("hour");
                slaModel.addRule(rule);
            }
            if (medpriority != null) {
                Rule rule = new Rule();
                rule.setBhCalendar(calendar95);
                rule.getPriorities().add(medpriority);
                rule.setResponseTimeDigit(8);
                rule.setResponseTimeUnit("hour");
                rule.setResolutionTimeDigit(16);
                rule.setResolutionTimeUnit("hour");
                slaModel.addRule(rule);
            }
            if (lowpriority != null) {
                Rule rule = new Rule();
                rule.setBhCalendar(calendar95);
                rule.getPriorities().add(lowpriority);
                rule.setResponseTimeDigit(16);
                rule.setResponseTimeUnit("hour");
                rule.setResolutionTimeDigit(40);
                rule.setResolutionTimeUnit("hour");
                slaModel.addRule(rule);
            }
            // The model is saved only if at least one rule was added. For example, if only id -2
            // exists, the model holds a single rule, 8 hour response and 16 hour resolution, on
            // the 9-to-5 calendar.
            if (!slaModel.getRules().isEmpty()) {
                slaModelService.save(slaModel);
            }
            // The flag is set even when no model was saved, so a missing priority is never retried
            // on later startups.
            propertiesService.saveProperties("slaInitialized", "true");
        }

        // This method never sets slaPopulateTicketDatesInitialized, so the thread is started on
        // each startup while the stored value is still false.
        if (!propertiesService.getBoolValueByName("slaPopulateTicketDatesInitialized", false)) {
            // The population runs on a separate, unjoined thread, so startup does not wait for it
            // and any exception it throws stays in that thread rather than reaching init.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    responseResolutionDateMigrationService.populateResponseResolutionClosedDates();
                }
            });
            t.start();
        }
    }

    /**
     * Builds an LdapConfig from the legacy properties using the given URL. ldapEhdFallback
     * defaults to true and ldapIntegration and ldapCreateLocation to false when unset;
     * ldapBaseSearch is read as a list of values.
     */
    private LdapConfig getLdapConfigFromProperties(String ldapUrl) {
        LdapConfig lc = new LdapConfig();

        lc.setUrl(ldapUrl);
        lc.setLdapIntegration(propertiesService.getBoolValueByName("ldapIntegration", false));
        lc.setBase(propertiesService.getPropertiesValueByName("ldapBase"));
        lc.setLogin(propertiesService.getPropertiesValueByName("ldapLogin"));
        // The stored ldapPassword value is passed through GLPasswordCipher.decryptPassword before it is set
        // on the config.
        lc.setPassword(GLPasswordCipher.decryptPassword(propertiesService.getPropertiesValueByName("ldapPassword")));
        lc.setBaseSearchList(propertiesService.getPropertiesValueListByName("ldapBaseSearch"));
        lc.setFilter(propertiesService.getPropertiesValueByName("ldapFilter"));
        lc.setUsernameAttribute(propertiesService.getPropertiesValueByName("ldapUsernameAttribute"));
        lc.setEhdFallback(propertiesService.getBoolValueByName("ldapEhdFallback", true));
        lc.setLocationAttribute(propertiesService.getPropertiesValueByName("ldapLocationAttribute"));
        lc.setCreateLocation(propertiesService.getBoolValueByName("ldapCreateLocation", false));

        return lc;
    }

    /**
     * Removes every legacy key read by getLdapConfigFromProperties; removing ldapUrl is what makes
     * migrateLdapData return early on later startups.
     */
    private void deleteLdapConfigFromProperties() {
        propertiesService.deletePropertyByName("ldapUrl");
        propertiesService.deletePropertyByName("ldapIntegration");
        propertiesService.deletePropertyByName("ldapBase");
        propertiesService.deletePropertyByName("ldapLogin");
        propertiesService.deletePropertyByName("ldapPassword");
        propertiesService.deletePropertyByName("ldapBaseSearch");
        propertiesService.deletePropertyByName("ldapFilter");
        propertiesService.deletePropertyByName("ldapUsernameAttribute");
        propertiesService.deletePropertyByName("ldapEhdFallback");
        propertiesService.deletePropertyByName("ldapLocationAttribute");
        propertiesService.deletePropertyByName("ldapCreateLocation");
    }

    /**
     * Points every LdapField at the given config, whatever config it referred to before, then
     * saves the whole list in one call.
     */
    private void updateLdapCustomField(LdapConfig ldapConfig) {
        List<LdapField> ldapFields = ldapFieldService.getLdapFields();
        ldapFields.stream().forEach(item -> item.setLdapConfig(ldapConfig));
        ldapFieldService.saveLdapFields(ldapFields);
    }
}
