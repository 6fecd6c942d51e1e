/*
 * Seeds the permission tables at startup from the classpath resource permissions.xml. init creates
 * each permission missing by key, then each global permission entry missing for its permission,
 * and then the permission schemes if none exist. It then adds entries from the file's first scheme
 * element to the first scheme in the list. The entry steps resolve permission keys and role names
 * against stored records and skip unknown ones with a warning, so the permissions must be saved
 * first. Each parse method reads and parses the file again on its own.
 */
package net.belsavia.ehelpdesk.service.acl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.belsavia.ehelpdesk.domain.Role;
import net.belsavia.ehelpdesk.domain.acl.GlobalPermissionEntry;
import net.belsavia.ehelpdesk.domain.acl.Permission;
import net.belsavia.ehelpdesk.domain.acl.PermissionActors;
import net.belsavia.ehelpdesk.domain.acl.PermissionScheme;
import net.belsavia.ehelpdesk.domain.acl.PermissionSchemeEntry;
import net.belsavia.ehelpdesk.service.RoleService;
import net.belsavia.ehelpdesk.service.acl.dataobj.GlobalPermEntriesDataObj;
import net.belsavia.ehelpdesk.service.acl.dataobj.PermSchemesDataObj;
import net.belsavia.ehelpdesk.service.acl.dataobj.PermissionDataObj;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PermissionInitializerServiceImpl implements PermissionInitializerService {

    private static final Log log = LogFactory.getLog(PermissionInitializerServiceImpl.class);

    /**
     * Classpath location of the XML resource; it is also quoted in the warning and error messages.
     */
    public static final String PERMISSIONS_FILE = "net/belsavia/ehelpdesk/service/acl/permissions.xml";

    private PermissionService permissionService;
    private RoleService roleService;

    /**
     * Every step adds only what is missing, so a second run on a populated database creates
     * nothing. The order matters: parseGlobalPermEntries looks permissions up by key, so the first
     * loop must have saved them before it runs.
     */
    public void init() {
        for (Permission permission : parsePermissions().getPermissions()) {
            if (permissionService.getPermissionByKey(permission.getKey()) == null) {
                log.info("creating permission " + permission.getKey());
                permissionService.savePermission(permission);
            }
        }

        for (GlobalPermissionEntry entry : parseGlobalPermEntries().getGlobalPermEntries()) {
            if (permissionService.getGlobalPermissionEntry(entry.getPermission()) == null) {
                log.info("creating global permission entry " + entry.getPermission().getKey());
                permissionService.saveGlobalPermissionEntry(entry);
            }
        }

        List<PermissionScheme> schemes = permissionService.getPermissionSchemes();
        // Schemes from the file are created only when the database holds none at all; otherwise
        // the stored list is kept as it is.
        if (schemes.isEmpty()) {
            schemes = parsePermissionSchemes().getPermSchemes();
            for (PermissionScheme scheme : schemes) {
                log.info("creating permission scheme " + scheme.getName());
                permissionService.savePermissionScheme(scheme);
            }
        }
        // Takes the first scheme of the list, whether it was stored earlier or just created. If
        // both the table and the file are empty, this step is skipped.
        if (!schemes.isEmpty()) {
            loadDefaultPermissionScheme(schemes.get(0));
        }
    }

    /**
     * Reads every permission element inside any permissions container directly under the root and
     * copies its key and type attributes.
     */
    public PermissionDataObj parsePermissions() {
        PermissionDataObj dataObj = new PermissionDataObj();
        for (Element element : getElements(loadDocument().getDocumentElement(), "permissions", "permission")) {
            Permission permission = new Permission();
            permission.setKey(element.getAttribute("key"));
            permission.setType(element.getAttribute("type"));
            dataObj.getPermissions().add(permission);
        }
        return dataObj;
    }

    /**
     * Entries whose permission key is not stored yet are skipped, so this depends on the
     * permissions having been saved first. The entry's role children become its actors.
     */
    public GlobalPermEntriesDataObj parseGlobalPermEntries() {
        GlobalPermEntriesDataObj dataObj = new GlobalPermEntriesDataObj();
        for (Element element : getElements(loadDocument().getDocumentElement(), "globalPermissionEntries", "globalPermissionEntry")) {
            Permission permission = getStoredPermission(element.getAttribute("permission"));
            if (permission == null) {
                continue;
            }
            GlobalPermissionEntry entry = new GlobalPermissionEntry();
            entry.setPermission(permission);
            entry.setPermissionActors(parseActors(element));
            dataObj.getGlobalPermEntries().add(entry);
        }
        return dataObj;
    }

    public PermSchemesDataObj parsePermissionSchemes() {
        PermSchemesDataObj dataObj = new PermSchemesDataObj();
        for (Element element : getElements(loadDocument().getDocumentElement(), "permissionSchemes", "permissionScheme")) {
            PermissionScheme scheme = new PermissionScheme();
            scheme.setName(element.getAttribute("name"));
            dataObj.getPermSchemes().add(scheme);
        }
        return dataObj;
    }

    /**
     * Reads only the entry children of the file's first permissionScheme element, whatever the
     * given scheme is named. An entry is added for each known permission the scheme lacks, and
     * existing entries keep their actors.
     */
    public void loadDefaultPermissionScheme(PermissionScheme defaultScheme) {
        List<Element> schemeElements = getElements(loadDocument().getDocumentElement(), "permissionSchemes", "permissionScheme");
        if (schemeElements.isEmpty()) {
            return;
        }
        for (Element element : getChildElements(schemeElements.get(0), "entry")) {
            Permission permission = getStoredPermission(element.getAttribute("permission"));
            if (permission == null || permissionService.getPermissionSchemeEntry(defaultScheme, permission) != null) {
                continue;
            }
            log.info("adding " + permission.getKey() + " to permission scheme " + defaultScheme.getName());
            PermissionSchemeEntry entry = new PermissionSchemeEntry();
            entry.setPermissionScheme(defaultScheme);
            entry.setPermission(permission);
            entry.setPermissionActors(parseActors(element));
            permissionService.savePermissionSchemeEntry(entry);
        }
    }

    private Permission getStoredPermission(String key) {
        Permission permission = permissionService.getPermissionByKey(key);
        if (permission == null) {
            log.warn("unknown permission " + key + " in " + PERMISSIONS_FILE);
        }
        return permission;
    }

    /**
     * Each role name is the trimmed text of a role child and is looked up by name. Unknown names
     * are logged and dropped, so an entry can end up with no actors.
     */
    private PermissionActors parseActors(Element element) {
        PermissionActors actors = new PermissionActors();
        for (Element roleElement : getChildElements(element, "role")) {
            String roleName = roleElement.getTextContent().trim();
            Role role = roleService.getRoleByName(roleName);
            if (role == null) {
                log.warn("unknown role " + roleName + " in " + PERMISSIONS_FILE);
            } else {
                actors.addRole(role);
            }
        }
        return actors;
    }

    /**
     * Collects matching grandchildren across all containers. For example, two permissions
     * containers holding two and one permission elements give all three, in document order.
     */
    private List<Element> getElements(Element root, String containerName, String elementName) {
        List<Element> elements = new ArrayList<Element>();
        for (Element container : getChildElements(root, containerName)) {
            elements.addAll(getChildElements(container, elementName));
        }
        return elements;
    }

    /**
     * Looks only at direct children and skips text and comment nodes. Node names are compared
     * exactly, so a namespace prefix or a difference in case does not match.
     */
    private List<Element> getChildElements(Element parent, String name) {
        List<Element> elements = new ArrayList<Element>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element && name.equals(children.item(i).getNodeName())) {
                elements.add((Element) children.item(i));
            }
        }
        return elements;
    }

    /**
     * A missing resource raises IllegalStateException, and parse failures are wrapped in one as
     * well. Secure processing is switched on before parsing. The stream is closed in finally
     * whether or not parsing succeeds, and a failure to close is only logged.
     */
    private Document loadDocument() {
        InputStream in = getClass().getClassLoader().getResourceAsStream(PERMISSIONS_FILE);
        if (in == null) {
            throw new IllegalStateException(PERMISSIONS_FILE + " not found on the classpath");
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new IllegalStateException("unable to read " + PERMISSIONS_FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                log.warn("unable to close " + PERMISSIONS_FILE, e);
            }
        }
    }

    public void setPermissionService(PermissionService permissionService) {
        this.permissionService = permissionService;
    }

    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }
}
