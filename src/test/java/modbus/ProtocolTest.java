/*
 * Checks Modbus behaviour over real transports. The transports are a TCP loopback server answering
 * from a RegisterValues store, a socat pty pair driven by the j2mod serial master in ASCII mode,
 * and a socket that accepts a connection but never replies. Requests and expected responses are
 * raw PDUs built with pdu(), and every reporter discards its messages.
 */
package modbus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.*;

import org.junit.jupiter.api.Test;

import com.ghgande.j2mod.modbus.facade.ModbusSerialMaster;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.util.SerialParameters;

import app.backend.RegisterValues;
import uk.co.norrotec.io.*;
import uk.co.norrotec.util.*;

/** What the backend's jobs don't reach: ASCII framing, exception responses, a silent peer. */
class ProtocolTest {
	static final Reporter QUIET = (id, text) -> { };

	static MasterConnection connect(int port) throws Exception {
		TcpConnection link = new TcpConnection("127.0.0.1", port, QUIET);
		link.open();
		return new MasterConnection(link, new TcpFramer(), 1, null, QUIET);
	}

	static byte[] pdu(int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++) {
			// Each int keeps only its low eight bits, so 0x90 is stored as the byte -112.
			b[i] = (byte) bytes[i];
		}
		return b;
	}

	/** Serves unit 1 from register 10. */
	static SlaveSession slave(RegisterValues values, Framer framer) {
		// Register 10 then holds 10, which the TCP test reads back and the serial test overwrites.
		values.setRecord(0, 10, 10);
		MasterSession handler = new MasterSession(null, 1, false);
		handler.setRegisterAccess(new RegisterAccess(values));
		return new SlaveSession(handler, framer, 1, QUIET, (unit, response, pdu) -> { }, reporter -> null);
	}

	@Test
	void exceptionResponsesBecomeModbusExceptions() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a free port for the server to take.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		TcpServer server = new TcpServer("127.0.0.1", port, slave(new RegisterValues(), new TcpFramer()), QUIET);
		MasterConnection conn = connect(port);
		try {
			// Function 0x41 is unsupported and gives Modbus exception code 1. Reading register 11
			// gives code 2, with help id M2, and it is not recoverable.
			assertEquals(1, assertThrows(ModbusException.class, () -> conn.transact(pdu(0x41), 1000))
					.getExceptionCode());
			ModbusException ex = assertThrows(ModbusException.class, () -> conn.transact(pdu(3, 0, 11, 0, 1), 1000));
			assertEquals("M2 2 false", Exceptions.getHelpId(ex) + " " + ex.getExceptionCode() + " " + ex.isRecoverable());
			// The response holds function 3, byte count 2, then the register value 0x000A, which
			// is 10.
			assertArrayEquals(pdu(3, 2, 0, 10), conn.transact(pdu(3, 0, 10, 0, 1), 1000));
		} finally {
			conn.close();
			server.close();
		}
	}

	@Test
	void asciiFramingOverSerial() throws Exception {
		String a = "/tmp/modsak-" + ProcessHandle.current().pid() + "-ascii";
		// socat links two raw ptys; the slave side opens a+"s" and the j2mod master opens a+"m".
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a + "m",
				"pty,raw,echo=0,link=" + a + "s").start();
		SerialConnection link = new SerialConnection(a + "s", 19200, 8, 1, "none", QUIET);
		SerialParameters params = new SerialParameters();
		params.setPortName(a + "m");
		params.setBaudRate(19200);
		params.setEncoding("ascii");
		ModbusSerialMaster master = new ModbusSerialMaster(params, 2000);
		try {
			// The loop waits up to 50 × 100 ms for socat to create the slave link before it is
			// opened.
			for (int i = 0; i < 50 && !new File(a + "s").exists(); i++) {
				Thread.sleep(100);
			}
			link.open();
			RegisterValues values = new RegisterValues();
			slave(values, new AsciiFramer()).start(link);
			master.connect();
			assertEquals(10, master.readMultipleRegisters(1, 10, 1)[0].toUnsignedShort());
			master.writeMultipleRegisters(1, 10, new SimpleRegister[] {new SimpleRegister(500)});
			assertEquals(500, values.getRegister(10));
		} finally {
			master.disconnect();
			link.close();
			socat.destroy();
		}
	}

	@Test
	void silentPeerRetriesThenTimesOut() throws Exception {
		// With backlog 1 on loopback, the accepted socket stays open but is never written to, so
		// each request times out.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			MasterConnection conn = connect(silent.getLocalPort());
			try (Socket accepted = silent.accept()) {
				conn.setRetries(2);
				long start = System.nanoTime();
				ModbusException ex = assertThrows(ModbusException.class, () -> conn.transact(pdu(3, 0, 0, 0, 1), 200));
				// The first try plus two retries, at 200 ms each, take at least 600 ms.
				assertTrue(System.nanoTime() - start >= 600_000_000L);
				assertEquals("M0", ex.getHelpId());
				assertTrue(ex.isRecoverable());
				assertArrayEquals(new int[] {3, 0, 3, 0}, conn.getStatistics());
				MasterSession monitor = new MasterSession(null, 1, true);
				monitor.setConnection(conn);
				monitor.setResponseTimeout(50);
				// With its own 50 ms timeout, the monitor session returns a reply instead of
				// throwing. The reply is function 16 with its high bit set (0x90) and exception
				// code 11, the standard Modbus code for a gateway target that failed to respond.
				assertArrayEquals(pdu(0x90, 11), monitor.request(pdu(16, 0, 0, 0, 1, 2, 0, 0)));
			} finally {
				conn.close();
			}
		}
	}
}
