/*
 * Issues and checks compact HS256 JSON Web Tokens by hand. Claims are serialized with Jackson,
 * each part is base64url-encoded, and the header-dot-claims text is signed with HMAC-SHA256.
 * Settings are read from conf/token.properties on the classpath when the bean is constructed, so a
 * missing file or a missing jwt.expiry fails construction. generateToken builds the claims.
 * getUsernameFromToken and validateToken both go through getClaimsFromToken, which returns null
 * for a malformed or wrongly signed token instead of throwing.
 */
package net.belsavia.ehelpdesk.web.api.jwt;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mobile.device.Device;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class JwtUtil {
    private static final Log log = LogFactory.getLog(JwtUtil.class);

    private static final String TOKEN_PROPERTIES = "conf/token.properties";
    private static final String HMAC_ALGORITHM = "HmacSHA256";

    private static final String CLAIM_KEY_USERNAME = "sub";
    private static final String CLAIM_KEY_AUDIENCE = "aud";
    private static final String CLAIM_KEY_CREATED = "iat";
    private static final String CLAIM_KEY_EXPIRATION = "exp";

    private static final String AUDIENCE_UNKNOWN = "unknown";
    private static final String AUDIENCE_WEB = "web";
    private static final String AUDIENCE_MOBILE = "mobile";
    private static final String AUDIENCE_TABLET = "tablet";

    /**
     * Drawn once when the class loads and shared by every instance; with a blank jwt.secret,
     * tokens signed in one JVM run do not verify in another.
     */
    private static final byte[] GENERATED_SECRET = generateSecret();

    private final ObjectMapper objectMapper = new ObjectMapper();

    private final String header;
    private final byte[] secret;
    /**
     * Token lifetime in seconds, added to the issue time in generateToken.
     */
    private final long expiration;

    public JwtUtil() {
        Properties props = new Properties();
        try (InputStream in = JwtUtil.class.getClassLoader().getResourceAsStream(TOKEN_PROPERTIES)) {
            if (in == null) {
                throw new IllegalStateException(TOKEN_PROPERTIES + " not found on the classpath");
            }
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("error loading " + TOKEN_PROPERTIES, e);
        }

        String secretValue = props.getProperty("jwt.secret");
        if (StringUtils.isBlank(secretValue)) {
            log.warn("jwt.secret is blank in " + TOKEN_PROPERTIES + ", tokens are signed with a key generated for this run");
            secret = GENERATED_SECRET;
        } else {
            secret = secretValue.getBytes(StandardCharsets.UTF_8);
        }
        header = props.getProperty("jwt.header", "Authorization");
        // jwt.expiry has no default: if it is absent, trim throws NullPointerException, and a
        // non-numeric value throws NumberFormatException; either one fails construction.
        expiration = Long.parseLong(props.getProperty("jwt.expiry").trim());
    }

    private static byte[] generateSecret() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    public String getHeader() {
        return header;
    }

    public String generateToken(UserDetails userDetails, Device device) {
        // Claims use seconds, not milliseconds; for example, now 1000 with an expiration of 3600
        // gives exp 4600.
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put(CLAIM_KEY_USERNAME, userDetails.getUsername());
        claims.put(CLAIM_KEY_AUDIENCE, generateAudience(device));
        claims.put(CLAIM_KEY_CREATED, now);
        claims.put(CLAIM_KEY_EXPIRATION, now + expiration);
        return buildToken(claims);
    }

    public String getUsernameFromToken(String token) {
        Map<String, Object> claims = getClaimsFromToken(token);
        // Returns null when the signature check fails or the sub claim is missing or not a string.
        if (claims == null || !(claims.get(CLAIM_KEY_USERNAME) instanceof String)) {
            return null;
        }
        return (String) claims.get(CLAIM_KEY_USERNAME);
    }

    public boolean validateToken(String token, UserDetails userDetails) {
        Map<String, Object> claims = getClaimsFromToken(token);
        if (claims == null) {
            return false;
        }
        // The username must equal the sub claim exactly; a missing sub gives false, because
        // equals(null) is false.
        return userDetails.getUsername().equals(claims.get(CLAIM_KEY_USERNAME)) && !isTokenExpired(claims);
    }

    private boolean isTokenExpired(Map<String, Object> claims) {
        Object exp = claims.get(CLAIM_KEY_EXPIRATION);
        if (!(exp instanceof Number)) {
            return true;
        }
        // exp is in seconds but is compared with milliseconds; for example, exp 4600 expires once
        // the clock passes 4,600,000 ms, and a missing or non-numeric exp counts as expired.
        return ((Number) exp).longValue() * 1000 < System.currentTimeMillis();
    }

    private String generateAudience(Device device) {
        // Flags are checked in the order normal, tablet, mobile, and the first match picks the
        // audience; a null device or no match gives unknown.
        if (device == null) {
            return AUDIENCE_UNKNOWN;
        }
        if (device.isNormal()) {
            return AUDIENCE_WEB;
        }
        if (device.isTablet()) {
            return AUDIENCE_TABLET;
        }
        if (device.isMobile()) {
            return AUDIENCE_MOBILE;
        }
        return AUDIENCE_UNKNOWN;
    }

    private String buildToken(Map<String, Object> claims) {
        Map<String, Object> jwtHeader = new LinkedHashMap<>();
        // The header is fixed to HS256 to match sign, and the alg of incoming tokens is never
        // read.
        jwtHeader.put("alg", "HS256");
        jwtHeader.put("typ", "JWT");
        try {
            String unsignedToken = Base64.encodeBase64URLSafeString(objectMapper.writeValueAsBytes(jwtHeader))
                    + "." + Base64.encodeBase64URLSafeString(objectMapper.writeValueAsBytes(claims));
            return unsignedToken + "." + Base64.encodeBase64URLSafeString(sign(unsignedToken));
        } catch (IOException e) {
            throw new IllegalStateException("error writing token claims", e);
        }
    }

    private Map<String, Object> getClaimsFromToken(String token) {
        if (StringUtils.isBlank(token)) {
            return null;
        }
        // split drops trailing empty strings, so "a.b." yields two parts and is rejected.
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        // The signature is recomputed over the received header and claims text and compared with
        // MessageDigest.isEqual before parsing, so claims whose signature does not match never
        // reach Jackson.
        byte[] signature = sign(parts[0] + "." + parts[1]);
        if (!MessageDigest.isEqual(signature, Base64.decodeBase64(parts[2]))) {
            log.debug("token signature does not match");
            return null;
        }
        try {
            // decodeBase64 accepts both the URL-safe and the standard alphabet; a body that is not
            // a JSON object is logged and reported as null.
            return objectMapper.readValue(Base64.decodeBase64(parts[1]), new TypeReference<Map<String, Object>>() {});
        } catch (IOException e) {
            log.debug("unreadable token claims: " + e.getMessage());
            return null;
        }
    }

    private byte[] sign(String data) {
        try {
            // A new Mac is created on each call, so no Mac state is shared between threads.
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(new SecretKeySpec(secret, HMAC_ALGORITHM));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("error signing token", e);
        }
    }
}
