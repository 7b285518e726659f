/*
 * Shared work for the crypto library stand-ins (com.gpki.gpkiapi, com.soltato.dstoolkit,
 * com.soltato.jcaos): X.509 and password-protected PKCS#8 reading, SEED/CBC and RSA ciphers,
 * secure random, CMS signed and enveloped data, the chain check and the VID check, all done by the
 * JDK and Bouncy Castle.
 *
 * Certificate checks (IVS, CRL, OCSP) cannot reach their servers here: each checks the validity dates
 * and that the certificate is signed by a trusted root. IVS has no root handed to it, so it trusts
 * the self-signed certificates that were read from disk through readCert (the agent's root).
 *
 * VID: the certificate carries, in subjectAltName, an otherName of type 1.2.410.200004.10.1.1 whose
 * value is
 *   SEQUENCE { realName UTF8String, SEQUENCE { SEQUENCE { hashAlg AlgorithmIdentifier OPTIONAL,
 *                                                         virtualID OCTET STRING } } }
 * with virtualID = H(H(ssn || random)), ssn as ASCII bytes, H = hashAlg (SHA-1 when absent).
 */
package stubs.crypto;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.OtherName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

public final class Pki {
	/** Bouncy Castle, used as an instance; it is not registered with java.security.Security. */
	public static final Provider BC = new BouncyCastleProvider();
	public static final ASN1ObjectIdentifier VID_OID = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1");

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Set<X509Certificate> DISK_ROOTS = ConcurrentHashMap.newKeySet();

	private Pki() {
	}

	public static byte[] readFile(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	public static X509Certificate parseCert(byte[] der) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	/** Reads a DER certificate; a self-signed one becomes a root that IVS trusts. */
	public static X509Certificate readCert(String path) throws Exception {
		X509Certificate cert = parseCert(readFile(path));
		if (cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
			cert.verify(cert.getPublicKey());
			DISK_ROOTS.add(cert);
		}
		return cert;
	}

	/** Opens a password-protected PKCS#8 DER key (PBES1 or PBES2). */
	public static PrivateKey decryptKey(byte[] der, String password) throws Exception {
		PrivateKeyInfo info = new PKCS8EncryptedPrivateKeyInfo(der).decryptPrivateKeyInfo(
				new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password.toCharArray()));
		return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(info);
	}

	/** Reads a plain PKCS#8 DER key. */
	public static PrivateKey privateKey(byte[] der) throws Exception {
		return new JcaPEMKeyConverter().setProvider(BC).getPrivateKey(PrivateKeyInfo.getInstance(der));
	}

	/** A cipher for "ALG/MODE/PADDING" ("PKCS5" is read as "PKCS5Padding"); plain "RSA" is RSA/PKCS#1 v1.5. */
	public static Cipher cipher(String transformation) throws GeneralSecurityException {
		String t = "RSA".equalsIgnoreCase(transformation) ? "RSA/ECB/PKCS1Padding"
				: transformation.endsWith("PKCS5") ? transformation + "Padding" : transformation;
		return Cipher.getInstance(t, BC);
	}

	public static void init(Cipher cipher, int mode, Key key, byte[] iv) throws GeneralSecurityException {
		if (iv == null) {
			cipher.init(mode, key, RANDOM);
		} else {
			cipher.init(mode, key, new IvParameterSpec(iv), RANDOM);
		}
	}

	/** A fresh secret key and IV (one cipher block) for the algorithm: { key, iv }. */
	public static byte[][] newKey(String algorithm) throws GeneralSecurityException {
		byte[] key = javax.crypto.KeyGenerator.getInstance(algorithm, BC).generateKey().getEncoded();
		return new byte[][] { key, random(Cipher.getInstance(algorithm, BC).getBlockSize()) };
	}

	public static byte[] random(int size) {
		byte[] out = new byte[size];
		RANDOM.nextBytes(out);
		return out;
	}

	/** CMS signed data with the content inside, the signer certificate and a signing time. */
	public static byte[] sign(X509Certificate cert, PrivateKey key, byte[] content, String hash) throws Exception {
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
				.build(new JcaContentSignerBuilder(hash.replace("-", "") + "withRSA").setProvider(BC).build(key), cert));
		gen.addCertificate(new JcaX509CertificateHolder(cert));
		return gen.generate(new CMSProcessableByteArray(content), true).getEncoded();
	}

	/** What verified signed data holds; lists are in signer order. */
	public static final class Signed {
		public final byte[] content;
		public final List<X509Certificate> signerCerts = new ArrayList<>();
		public final List<Date> signingTimes = new ArrayList<>();

		Signed(byte[] content) {
			this.content = content;
		}
	}

	/** Verifies every signature of CMS signed data against the signer certificate it carries. */
	@SuppressWarnings("unchecked")
	public static Signed verify(byte[] der) throws Exception {
		CMSSignedData data = new CMSSignedData(der);
		if (data.getSignedContent() == null) {
			throw new CMSException("signed data has no content");
		}
		Signed out = new Signed((byte[]) data.getSignedContent().getContent());
		for (SignerInformation signer : data.getSignerInfos().getSigners()) {
			Collection<X509CertificateHolder> found = data.getCertificates().getMatches(signer.getSID());
			if (found.isEmpty()) {
				throw new CMSException("signed data lacks the signer certificate");
			}
			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(found.iterator().next());
			if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) {
				throw new CMSException("signature does not verify");
			}
			Attribute time = signer.getSignedAttributes() == null ? null : signer.getSignedAttributes().get(CMSAttributes.signingTime);
			out.signerCerts.add(cert);
			out.signingTimes.add(time == null ? null : Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate());
		}
		if (out.signerCerts.isEmpty()) {
			throw new CMSException("signed data has no signer");
		}
		return out;
	}

	/** CMS enveloped data (RSA key transport) for the recipients; algorithm SEED or AES. */
	public static byte[] envelope(List<X509Certificate> recipients, byte[] content, String algorithm) throws Exception {
		ASN1ObjectIdentifier alg = "AES".equalsIgnoreCase(algorithm) ? CMSAlgorithm.AES128_CBC
				: "SEED".equalsIgnoreCase(algorithm) ? CMSAlgorithm.SEED_CBC : null;
		if (alg == null) {
			throw new GeneralSecurityException("unsupported content encryption: " + algorithm);
		}
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		for (X509Certificate cert : recipients) {
			gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(BC));
		}
		return gen.generate(new CMSProcessableByteArray(content),
				new JceCMSContentEncryptorBuilder(alg).setProvider(BC).build()).getEncoded();
	}

	/** Opens CMS enveloped data addressed to cert with its key. */
	public static byte[] openEnvelope(byte[] der, X509Certificate cert, PrivateKey key) throws Exception {
		RecipientInformation recipient = new CMSEnvelopedData(der).getRecipientInfos().get(new JceKeyTransRecipientId(cert));
		if (recipient == null) {
			throw new CMSException("enveloped data is not addressed to " + cert.getSubjectX500Principal());
		}
		return recipient.getContent(new JceKeyTransEnvelopedRecipient(key).setProvider(BC));
	}

	/** Passes when cert and its root are within their dates and one of the roots signed cert. */
	public static void checkChain(X509Certificate cert, Collection<X509Certificate> roots) throws GeneralSecurityException {
		cert.checkValidity();
		for (X509Certificate root : roots) {
			if (root != null && root.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
				root.checkValidity();
				cert.verify(root.getPublicKey());
				return;
			}
		}
		throw new CertificateException("certificate is not issued by a trusted root: " + cert.getIssuerX500Principal());
	}

	/** The IVS check: chain to a root read from disk. */
	public static void checkChainToDiskRoots(X509Certificate cert) throws GeneralSecurityException {
		checkChain(cert, DISK_ROOTS);
	}

	/** Throws unless the certificate's VID (see the top of this file) equals H(H(ssn || random)). */
	public static void verifyVid(X509Certificate cert, String ssn, byte[] random) throws Exception {
		byte[] san = cert.getExtensionValue(Extension.subjectAlternativeName.getId());
		if (san != null) {
			for (GeneralName name : GeneralNames.getInstance(JcaX509ExtensionUtils.parseExtensionValue(san)).getNames()) {
				if (name.getTagNo() != GeneralName.otherName || !VID_OID.equals(OtherName.getInstance(name.getName()).getTypeID())) {
					continue;
				}
				ASN1Sequence identifyData = ASN1Sequence.getInstance(OtherName.getInstance(name.getName()).getValue());
				ASN1Sequence vid = ASN1Sequence.getInstance(ASN1Sequence.getInstance(identifyData.getObjectAt(1)).getObjectAt(0));
				String hash = vid.size() > 1 ? AlgorithmIdentifier.getInstance(vid.getObjectAt(0)).getAlgorithm().getId() : "SHA-1";
				byte[] expected = ASN1OctetString.getInstance(vid.getObjectAt(vid.size() - 1)).getOctets();
				MessageDigest md = MessageDigest.getInstance(hash, BC);
				md.update(ssn.getBytes(StandardCharsets.US_ASCII));
				md.update(random);
				if (!MessageDigest.isEqual(md.digest(md.digest()), expected)) {
					throw new CertificateException("VID does not match the given ssn and random");
				}
				return;
			}
		}
		throw new CertificateException("certificate carries no VID");
	}
}
