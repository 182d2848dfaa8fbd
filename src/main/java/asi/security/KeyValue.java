package asi.security;

import java.security.PublicKey;

/**
 * A user's DN with the public half of the key pair generated for the user's certificate.
 */
public class KeyValue {

	private UserDn label;

	private PublicKey publicKey;

	/**
	 * Both references are stored as given, without checks.
	 */
	public KeyValue(UserDn label, PublicKey publicKey) {
		this.label = label;
		this.publicKey = publicKey;
	}

	public UserDn getLabel() {
		return label;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}
}
