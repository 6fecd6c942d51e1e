/*
 * Supplies SAML keys from a Java keystore chosen by the first active SAML profile. init must run
 * after both service setters. It picks the profile, loads the keystore from the stored SSO config
 * file or a bundled classpath file, records its aliases, and builds a KeyStoreCredentialResolver
 * holding the profile's single alias-to-password entry. Later lookups either read certificates
 * straight from the keystore or go through that resolver, and the profile's alias is the default
 * key when none is named.
 */
package net.belsavia.ehelpdesk.web.controllers.config;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.belsavia.ehelpdesk.domain.SAMLProfile;
import net.belsavia.ehelpdesk.domain.SSOConfigFile;
import net.belsavia.ehelpdesk.service.SAMLProfileService;
import net.belsavia.ehelpdesk.service.SSOConfigFileService;

import org.opensaml.common.SAMLRuntimeException;
import org.opensaml.xml.security.CriteriaSet;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.credential.CredentialResolver;
import org.opensaml.xml.security.credential.KeyStoreCredentialResolver;
import org.opensaml.xml.security.criteria.EntityIDCriteria;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.saml.key.KeyManager;

public class CustomJKSKeyManager implements KeyManager {
    private final Logger log = LoggerFactory.getLogger(CustomJKSKeyManager.class);
    private CredentialResolver credentialResolver;
    private KeyStore keyStore;
    private Set<String> availableKeys;
    /**
     * Fixed by init; supplies the keystore location and id, the key password and the default
     * alias.
     */
    private SAMLProfile samlProfile;
    private SSOConfigFileService ssoConfigFileService;
    private SAMLProfileService samlProfileService;

    public void init() throws FileNotFoundException {
        //get list of active SamlProfiles
        List<SAMLProfile> samlProfiles = samlProfileService.getActiveSAMLProfiles();
        //use the first one
        for (SAMLProfile samlProfile : samlProfiles) {
            // Only the first active profile is used. With an empty list the field keeps its
            // previous value, which is null on a first call, so at least one active profile must
            // exist before init.
            this.samlProfile = samlProfile;
            break;
        }
        keyStore = initialize(samlProfile, "JKS");
        availableKeys = getAvailableKeys(keyStore);


        // Prepare the map of passwords for keys
        Map<String, String> password = new HashMap<String, String>();
        // The keypass serves twice: here as the key password for the profile's alias, and in
        // initialize as the keystore password.
        password.put(samlProfile.getKeystoreAlias(), samlProfile.getKeystoreKeypass());

        credentialResolver = new KeyStoreCredentialResolver(keyStore, password);
    }

    private Set<String> getAvailableKeys(KeyStore keyStore) {
        try {
            Set<String> availableKeys = new HashSet<String>();
            Enumeration aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                availableKeys.add((String) aliases.nextElement());
            }
            return availableKeys;
        }
        catch (KeyStoreException  e) {
            // Wrapped as unchecked so init does not need to declare KeyStoreException.
            throw new RuntimeException("Unable to load aliases from keyStore", e);
        }
    }


    protected KeyStore initialize(SAMLProfile samlProfile, String storeType) throws FileNotFoundException {
      //get the keystore
        InputStream inputStream;
        // A profile without a keystore location falls back to the bundled classpath keystore;
        // otherwise the file data is fetched by the profile's keystore id.
        if(samlProfile.getKeystoreLocation() == null){
            inputStream = getClass().getClassLoader().getResourceAsStream("security/samlKeystore.jks");
        }else{
            SSOConfigFile ssoConfigFile = ssoConfigFileService.getById(samlProfile.getKeystoreId());
            inputStream = new ByteArrayInputStream(ssoConfigFile.getFileData());
        }

        try {
            KeyStore ks = KeyStore.getInstance(storeType);
            // KeyStore.load accepts a null password and then skips the integrity check, so a
            // profile with no keypass still loads.
            ks.load(inputStream, samlProfile.getKeystoreKeypass() == null?null:samlProfile.getKeystoreKeypass().toCharArray());
            return ks;
        }catch (Exception exception){
            log.error("Error initializing key store", exception);
            throw new RuntimeException("Error initializing keystore", exception);
        }finally {
            // The stream is closed however loading ends; the null check covers a classpath
            // resource that was not found.
            if(inputStream != null){
                try{
                    inputStream.close();
                }catch(IOException exception) {
                    log.debug("Error closing input stream for keystore.", exception);
                }
            }
        }
    }

    @Override
    public X509Certificate getCertificate(String alias) {
        // A null or empty alias returns null without touching the keystore; lookup errors,
        // including a certificate that fails the X509 cast, are logged and also give null.
        if (alias == null || alias.length() == 0)
            return null;
        try {
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
            return cert;
        } catch (Exception e) {
            log.error("Error loading certificate", e);
            return null;
        }
    }

    public PublicKey getPublicKey(String alias) {
        X509Certificate cert = getCertificate(alias);
        // Returns null whenever getCertificate does, for example for an unknown alias.
        return cert != null ? cert.getPublicKey() : null;
    }

    @Override
    public Iterable<Credential> resolve(CriteriaSet criteriaSet)
            throws org.opensaml.xml.security.SecurityException {
        // Both resolve methods delegate to the resolver built in init, so init must have run
        // first.
        return credentialResolver.resolve(criteriaSet);
    }

    @Override
    public Credential resolveSingle(CriteriaSet criteriaSet) throws org.opensaml.xml.security.SecurityException {
        return credentialResolver.resolveSingle(criteriaSet);
    }

    public Credential getCredential(String keyName) {
        // A null name falls back to the profile's alias; the name is passed as an
        // EntityIDCriteria, which KeyStoreCredentialResolver matches against keystore aliases.
        if (keyName == null) keyName = samlProfile.getKeystoreAlias();
        Credential cred;
        try {
            CriteriaSet cs = new CriteriaSet();
            EntityIDCriteria criteria = new EntityIDCriteria(keyName);
            cs.add(criteria);
            cred = resolveSingle(cs);
        } catch (org.opensaml.xml.security.SecurityException e) {
            // Resolver errors become an unchecked SAMLRuntimeException.
            throw new SAMLRuntimeException("Can't obtain SP signing key", e);
        }

        return cred;
    }

    public Credential getDefaultCredential() {
        return getCredential(null);
    }

    public String getDefaultCredentialName() {
        return samlProfile.getKeystoreAlias();
    }

    public Set<String> getAvailableCredentials() {
        // Returns the set built in init itself, not a copy.
        return availableKeys;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setSamlProfileService(SAMLProfileService samlProfileService) {
        this.samlProfileService = samlProfileService;
    }

    public CredentialResolver getCredentialResolver() {
        return credentialResolver;
    }

    public void setSsoConfigFileService(SSOConfigFileService ssoConfigFileService) {
        this.ssoConfigFileService = ssoConfigFileService;
    }
}
