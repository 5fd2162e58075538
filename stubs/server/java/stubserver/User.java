package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stand-in for the app's back end: a registered user. Passwords are kept as salted SHA-256 hashes.
 */
class User {

    private static final SecureRandom RANDOM = new SecureRandom();

    String id;
    String phone;
    String nickName = "";
    /** "0" unknown, "1" male, "2" female. */
    String gender = "0";
    String avatar = "";
    /** Push id the app uploaded, or null. */
    String pushId;

    private final String salt = ExchangeServer.hex(randomBytes(16));
    private String loginHash;
    private String payHash;

    User(String id, String phone, String loginPassword) {
        this.id = id;
        this.phone = phone;
        setLoginPassword(loginPassword);
    }

    void setLoginPassword(String password) {
        loginHash = hash(password);
    }

    boolean checkLoginPassword(String password) {
        return password != null && hash(password).equals(loginHash);
    }

    /** Whether the 6-digit transaction password is set. */
    boolean hasPayPassword() {
        return payHash != null;
    }

    void setPayPassword(String pin) {
        payHash = hash(pin);
    }

    /** Checks the transaction password; false when none is set. */
    boolean checkPayPassword(String pin) {
        return payHash != null && pin != null && hash(pin).equals(payHash);
    }

    private String hash(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return ExchangeServer.hex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
