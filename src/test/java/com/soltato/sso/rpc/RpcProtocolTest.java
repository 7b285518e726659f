/*
 * Checks the RPC wire format in both directions. A request is written by SSORpcWriter into an
 * RpcContentHandler and framed as an 8-digit size, a four-character field carrying the protocol
 * version, then an 8-character command code, 8 digits, an 8-digit body length and the body.
 * RpcUtil.readResponse reads that framing from a stream and parseHeader unpacks the inner header.
 * The last test runs login calls through SSORpcClient to the test server, plain and with gzip.
 * Properties are restored in finally because the config is shared.
 */
package com.soltato.sso.rpc;

import static org.junit.jupiter.api.Assertions.*;

import com.soltato.sso.AgentFixture;
import com.soltato.sso.config.SSOConfig;
import com.soltato.sso.rpc.common.TypeFactoryImpl;
import com.soltato.sso.rpc.serializer.ByteArraySerializer;
import com.soltato.sso.rpc.serializer.SSORpcWriter;
import com.soltato.sso.util.IniProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.server.SSOServerStub;

class RpcProtocolTest {

	/**
	 * Built once from the shared config, so it carries the default protocol version.
	 */
	private static SSORpcConfig config;

	@BeforeAll
	static void start() throws Exception {
		AgentFixture.start();
		config = new SSORpcConfig(SSOConfig.getInstance());
	}

	/**
	 * Byte count in the platform charset, zero-padded to 8 digits; the Korean text in the login
	 * body makes it differ from the character count.
	 */
	private static String size(String s) {
		return String.format("%08d", s.getBytes().length);
	}

	private static String frame(SSORpcConfig c, SSORpcRequest request) throws SSORpcException {
		RpcContentHandler h = new RpcContentHandler(c);
		new SSORpcWriter(c, h, new TypeFactoryImpl()).write(request);
		return h.toString();
	}

	@Test
	void requestFrame() throws Exception {
		Properties p = SSOConfig.getInstance().getProperties();
		String version = p.getProperty("rpc.protocol.version");
		SSORpcConfig c;
		try {
			// Version 9 is set only while the SSORpcConfig is built and is restored at once; the
			// frame below still shows 9, so the config keeps the value it read.
			p.setProperty("rpc.protocol.version", "9");
			c = new SSORpcConfig(SSOConfig.getInstance());
		} finally {
			p.setProperty("rpc.protocol.version", version);
		}
		// Each argument becomes an element tagged with a type (s0 for a string, s1 for a string
		// array), the method name and the position; array items each end with @@@. The login
		// method maps to command USER1000.
		String body = "<s0,login,0>SOLTATO</s0><s0,login,1>홍길동</s0><s1,login,2>a@@@b@@@</s1>";
		String inner = "USER1000" + "00000001" + size(body) + body;
		assertEquals(size(inner) + "9100" + inner,
				frame(c, new SSORpcRequestImpl(c, "login", new Object[] { "SOLTATO", "홍길동", new String[] { "a", "b" } })));

		SSORpcRequestImpl cert = new SSORpcRequestImpl(config, "certLogin", new Object[] { "x" });
		cert.setCodeName("CERT1000");
		// Worked size: "<s0,certLogin,0>x</s0>" is 16+1+5 = 22 bytes, and 8+8+8+22 = 46 bytes for
		// the inner part, giving the prefix 00000046. setCodeName replaces the command code.
		assertEquals("000000460100CERT10000000000100000022<s0,certLogin,0>x</s0>", frame(config, cert));

		// A method that has no command code in the RPC config fails while the frame is written.
		assertThrows(SSORpcException.class, () -> frame(config, new SSORpcRequestImpl(config, "noSuchMethod", new Object[] { "x" })));

		RpcContentHandler h = new RpcContentHandler(config);
		h.setRequest(cert);
		h.startDocument();
		// Bytes are written Base64-encoded under a B tag, so {1,2,3} becomes AQID.
		new ByteArraySerializer().write(h, new byte[] { 1, 2, 3 });
		h.endDocument();
		assertTrue(h.toString().endsWith("<B,certLogin,0>AQID</B>"), h.toString());
	}

	@Test
	void readResponse() throws Exception {
		// In EUC-KR the one Korean character is 2 bytes, which matches the declared length
		// 00000002; the body is 8+8+8+2 = 26 bytes.
		String rest = "USER1000" + "00000001" + "00000002" + "한";
		byte[] body = rest.getBytes("EUC-KR");
		byte[] head = (String.format("%08d", body.length) + "0100").getBytes();
		// Three spare zero bytes after the frame show that reading stops at the declared size.
		byte[] all = new byte[head.length + body.length + 3];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(body, 0, all, head.length, body.length);
		InputStream in = new ByteArrayInputStream(all);
		assertEquals(rest, RpcUtil.readResponse(config, in));
		assertEquals(3, in.available(), "bytes past the declared size stay unread");
		ByteArrayInputStream whole = new ByteArrayInputStream(all);
		// Hands out at most 5 bytes per read, so the 12-byte prefix and the body arrive in pieces
		// and readResponse must loop until it has them.
		InputStream slow = new InputStream() {
			@Override
			public int read() {
				return whole.read();
			}

			@Override
			public int read(byte[] b, int off, int len) {
				return whole.read(b, off, Math.min(len, 5));
			}
		};
		assertEquals(rest, RpcUtil.readResponse(config, slow), "a prefix that arrives in pieces");

		// Bad frames: a size of 30 with only 26 bytes present, a non-digit in the size, a minus
		// sign, and a prefix cut to 11 characters.
		for (String bad : new String[] { "000000300100" + rest, "0000x0260100" + rest, "-00000010100" + rest, "00000026010" })
			assertThrows(IOException.class, () -> RpcUtil.readResponse(config, new ByteArrayInputStream(bad.getBytes("EUC-KR"))), bad);
	}

	@Test
	void parseHeader() throws Exception {
		// Status 00000001 counts as success, and parseHeader returns only the body after the
		// 24-character header.
		assertEquals("data", RpcUtil.parseHeader("USER1000" + "00000001" + "00000004" + "data"));
		// A failure status makes parseHeader throw with that status as the code and the body as
		// the message; parseHeaderStatus just returns the number.
		String failed = "USER1000" + "00020002" + "00000005" + "wrong";
		assertEquals(20002, RpcUtil.parseHeaderStatus(failed));
		SSORpcException e = assertThrows(SSORpcException.class, () -> RpcUtil.parseHeader(failed));
		assertEquals(20002, e.getErrCode());
		assertEquals("wrong", e.getMessage());

		// Bad headers: one character short of 24, a non-digit in the status, and a non-digit in
		// the length.
		for (String bad : new String[] { "USER1000000000010000000", "USER10000000000x00000000", "USER10000000000100000x00" }) {
			assertThrows(SSORpcException.class, () -> RpcUtil.parseHeader(bad), bad);
			assertThrows(SSORpcException.class, () -> RpcUtil.parseHeaderStatus(bad), bad);
		}
	}

	/**
	 * The result is the raw response string with its header still on, so callers choose
	 * parseHeader or parseHeaderStatus.
	 */
	private static Object login(String password) throws SSORpcException {
		SSORpcClient rpc = SSORpcClient.getInstance();
		String compCode = SSOConfig.getInstance().getCompCode();
		return rpc.execute(rpc.createSSORpcRequest("login", new Object[] { compCode, "0", "user01", password, "127.0.0.1" }));
	}

	@Test
	void loginRoundTripPlainAndGzip() throws Exception {
		Properties p = SSOConfig.getInstance().getProperties();
		String gzip = p.getProperty("rpc.gzipcompressing");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is captured because the test server prints each request it serves; the last
		// assertion looks for its gzip line.
		System.setOut(new PrintStream(log, true));
		try {
			for (String on : new String[] { "false", "true" }) {
				p.setProperty("rpc.gzipcompressing", on);
				// Stripping the header leaves INI text: the user's token, with a USER section and
				// a T_CHECK value.
				IniProperties token = new IniProperties(RpcUtil.parseHeader((String) login("pass01!")));
				assertEquals("user01", token.getProperty("USER", "ID"), on);
				assertNotNull(token.getProperty("T_CHECK"), on);
				String answer = (String) login("wrong");
				// A wrong password comes back as a normal response carrying the server's
				// ERR_PASSWORD status, not as an exception.
				assertEquals(SSOServerStub.ERR_PASSWORD, RpcUtil.parseHeaderStatus(answer), on);
			}
		} finally {
			System.setOut(out);
			p.setProperty("rpc.gzipcompressing", gzip);
		}
		assertTrue(log.toString().contains("USER1000 (gzip) -> 1"), "the stand-in saw a gzip request");
	}
}
