/*
 * Stand-in for the SSO (sign-in) server that the agent calls over its RPC protocol. The real server
 * cannot be had here; this one keeps its users in a properties file (id=password) and its session
 * table in memory, and answers the commands the agent sends: login (USER1000), certificate login
 * (CERT1000), logOut (USER2000), sessionCheck (SESS1000), tokenCheck (SESS2000), putUser (SESS3000),
 * removeUser (SESS4000) and removeUserForced (SESS5000).
 *
 * Request: 8-digit size, 4 protocol chars, then command code (8), "00000001", 8-digit body size and
 * the body of elements <tag,comment,index>value</tag> (default charset, gzip when it starts so).
 * Response: 8-digit size of what follows the 12-byte prefix, "0100", command code (8), status (8),
 * data length (8), data; EUC-KR, gzip when the request was.
 */
package stubs.server;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SSOServerStub
{
	public static final int OK = 1;
	public static final int ERR_NO_USER = 20001;
	public static final int ERR_PASSWORD = 20002;
	public static final int ERR_CERT = 20003;
	public static final int ERR_DUP_LOGIN = 30001;
	public static final int ERR_TOKEN = 50001;
	public static final int ERR_BAD_INPUT = 99999;

	private static final Charset EUC_KR = Charset.forName("EUC-KR");
	private static final Pattern ELEMENT = Pattern.compile("<(\\w+),[^,>]*,\\d+>(.*?)</\\1>", Pattern.DOTALL);
	private static final int MAX_FRAME = 16 * 1024 * 1024;
	private static final Provider BC = new BouncyCastleProvider();

	private final int port;
	private final String usersFile;
	private final Properties users = new Properties();
	/** user id -> identity registered by putUser */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** user id -> T_CHECK of the last token issued */
	private final Map<String, String> checks = new ConcurrentHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private ServerSocket server;

	public SSOServerStub(int port, String usersFile)
	{
		this.port = port;
		this.usersFile = usersFile;
	}

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 17001;
		String file = args.length > 1 ? args[1] : "stubs/users.properties";
		SSOServerStub stub = new SSOServerStub(port, file);
		stub.start();
		System.out.println("SSOServerStub listening on 127.0.0.1:" + stub.getPort() + ", users from " + file);
		Thread.currentThread().join();
	}

	/** Loads the users and listens; returns once the socket is bound. */
	public synchronized void start() throws IOException
	{
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(usersFile), StandardCharsets.UTF_8)) {
			users.load(r);
		}
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::acceptLoop, "SSOServerStub-" + server.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	/** The bound port, useful when started with port 0. */
	public int getPort()
	{
		return server.getLocalPort();
	}

	private void acceptLoop()
	{
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!server.isClosed()) System.out.println("SSOServerStub: accept failed: " + e);
			}
		}
	}

	/** One request per connection: read it, answer, then wait for the client to close. */
	private void serve(Socket s)
	{
		try (s) {
			s.setSoTimeout(10000);
			BufferedInputStream in = new BufferedInputStream(s.getInputStream());
			in.mark(2);
			boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
			in.reset();
			String code = "00000000";
			int status;
			String data;
			try {
				String frame = readFrame(gzip ? new GZIPInputStream(in) : in);
				code = frame.substring(0, 8);
				String[] answer = handle(code, parseBody(frame.substring(24)));
				status = Integer.parseInt(answer[0]);
				data = answer[1];
			} catch (Exception e) {
				status = ERR_BAD_INPUT;
				data = "bad request: " + e.getMessage();
			}
			System.out.println("SSOServerStub: " + code + (gzip ? " (gzip)" : "") + " -> " + status);
			byte[] reply = frame(code, status, data);
			if (gzip) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (GZIPOutputStream g = new GZIPOutputStream(bytes)) {
					g.write(reply);
				}
				reply = bytes.toByteArray();
			}
			OutputStream out = s.getOutputStream();
			out.write(reply);
			out.flush();
			s.shutdownOutput();
			// Closing with unread input would reset the connection under the client's read.
			while (in.read() >= 0) ;
		} catch (IOException e) {
			System.out.println("SSOServerStub: connection: " + e);
		}
	}

	/** Returns the part after size and protocol fields: code, "00000001", body size, body. */
	private static String readFrame(InputStream in) throws IOException
	{
		String size = new String(readBytes(in, 8), StandardCharsets.ISO_8859_1);
		if (!size.matches("\\d{8}")) throw new IOException("size is not 8 digits: " + size);
		int n = Integer.parseInt(size);
		if (n < 24 || n > MAX_FRAME) throw new IOException("size out of range: " + n);
		readBytes(in, 4);
		String frame = new String(readBytes(in, n), Charset.defaultCharset());
		if (!frame.substring(16, 24).matches("\\d{8}")) throw new IOException("body size is not 8 digits");
		return frame;
	}

	private static byte[] readBytes(InputStream in, int n) throws IOException
	{
		byte[] b = in.readNBytes(n);
		if (b.length != n) throw new IOException("stream ended after " + b.length + " of " + n + " bytes");
		return b;
	}

	/** Values in order; an s1 value gives one parameter per item. */
	private static List<String> parseBody(String body) throws IOException
	{
		List<String> params = new ArrayList<>();
		Matcher m = ELEMENT.matcher(body);
		int pos = 0;
		while (pos < body.length()) {
			if (!m.find(pos) || m.start() != pos) throw new IOException("unparsable body at " + pos);
			if (m.group(1).equals("s1")) {
				String[] items = m.group(2).split("@@@", -1);
				for (int i = 0; i < items.length - 1; i++) params.add(items[i]);
			} else {
				params.add(m.group(2));
			}
			pos = m.end();
		}
		return params;
	}

	private static byte[] frame(String code, int status, String data)
	{
		String fmt = "%08d";
		String rest = code + String.format(fmt, status) + String.format(fmt, data.getBytes(EUC_KR).length) + data;
		return (String.format(fmt, rest.getBytes(EUC_KR).length) + "0100" + rest).getBytes(EUC_KR);
	}

	/** Returns {status, data}. */
	private String[] handle(String code, List<String> p) throws Exception
	{
		int[] counts = { 5, 2, 2, 4, 6, 3, 3, 2 };
		int c = List.of("USER1000", "CERT1000", "USER2000", "SESS1000", "SESS2000", "SESS3000", "SESS4000", "SESS5000").indexOf(code);
		if (c < 0) return answer(ERR_BAD_INPUT, "unknown command: " + code);
		if (code.equals("USER2000") ? p.size() < 2 : p.size() != counts[c])
			return answer(ERR_BAD_INPUT, "wrong parameter count for " + code + ": " + p.size());
		String id = p.get(1);
		switch (code) {
		case "USER1000":
			// {compcode, type, id, password, ip}; type 6 logs in by id only
			String type = p.get(1);
			id = p.get(2);
			if (!type.equals("0") && !type.equals("6")) return answer(ERR_BAD_INPUT, "unknown login type: " + type);
			if (!users.containsKey(id)) return answer(ERR_NO_USER, "unknown user");
			if (type.equals("0") && !users.getProperty(id).equals(p.get(3))) return answer(ERR_PASSWORD, "wrong password");
			return answer(OK, token(p.get(0), id, p.get(3), null));
		case "CERT1000":
			return certLogin(p.get(0), p.get(1));
		case "SESS1000":
			String identity = sessions.get(id);
			if (identity != null && !identity.equals(p.get(2)) && !identity.equals(p.get(3)))
				return answer(ERR_DUP_LOGIN, identity);
			return answer(OK, "");
		case "SESS2000":
			if (!p.get(3).equals(checks.get(id))) return answer(ERR_TOKEN, "invalid token");
			return answer(OK, "");
		case "SESS3000":
			sessions.put(id, p.get(2));
			return answer(OK, "");
		case "USER2000":
			checks.remove(id);
			// fall through: logOut also leaves the session table
		default:
			sessions.remove(id);
			return answer(OK, "");
		}
	}

	/** data: "[V5;0;0000;]<Base64 CMS signed data>;ip[;mac]"; the signer's CN is the user id. */
	@SuppressWarnings("unchecked")
	private String[] certLogin(String compCode, String data)
	{
		String[] f = data.split(";");
		String signed = f[0].equals("V5") && f.length > 3 ? f[3] : f[0];
		X509CertificateHolder cert = null;
		try {
			CMSSignedData cms = new CMSSignedData(Base64.getMimeDecoder().decode(signed.replace(' ', '+')));
			for (SignerInformation si : cms.getSignerInfos().getSigners()) {
				Collection<X509CertificateHolder> found = cms.getCertificates().getMatches(si.getSID());
				if (found.isEmpty()) return answer(ERR_CERT, "signer certificate missing");
				cert = found.iterator().next();
				if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert)))
					return answer(ERR_CERT, "bad signature");
			}
		} catch (Exception e) {
			return answer(ERR_CERT, "cannot verify signed data: " + e.getMessage());
		}
		if (cert == null) return answer(ERR_CERT, "no signer");
		RDN[] cn = cert.getSubject().getRDNs(BCStyle.CN);
		String id = cn.length == 0 ? "" : IETFUtils.valueToString(cn[0].getFirst().getValue());
		if (!users.containsKey(id)) return answer(ERR_NO_USER, "unknown user: " + id);
		return answer(OK, token(compCode, id, "", cert.getSubject().toString()));
	}

	/** A token with a fresh T_CHECK, remembered for tokenCheck. */
	private String token(String compCode, String id, String password, String dn)
	{
		byte[] b = new byte[16];
		random.nextBytes(b);
		String check = HexFormat.of().formatHex(b);
		checks.put(id, check);
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return "T_CHECK=" + check + "\n[USER]\nID=" + id + "\nNAME=" + id + "\nPW=" + password
			+ (dn == null ? "" : "\nDN=" + dn) + "\nEMAIL=" + id + "@example.com\nCOMP_CODE=" + compCode
			+ "\nCOMP_NAME=" + compCode + "\nSTATUS=1\nTIMESTAMP=" + now
			+ "\n[POLICY]\nPW_NOT_AFTER=99991231235959\nPW_CHANGE_WARN=99991231235959\n";
	}

	private static String[] answer(int status, String data)
	{
		return new String[] { String.valueOf(status), data };
	}
}
