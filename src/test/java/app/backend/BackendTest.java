/*
 * Drives the backend end to end: each test writes a settings file, builds Config, Context and
 * Backend from it, and talks to real peers on free loopback ports, such as j2mod slaves and
 * masters, a TcpServer running a SlaveSession, or a socat pseudo-terminal pair. Status messages
 * and backend states land on blocking queues that the helpers poll for up to ten seconds, while
 * reporter, trace and message-listener lines collect in reports. Each opened resource queues its
 * cleanup, and all of them run in reverse order of opening after the test.
 */
package app.backend;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringWriter;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

import javax.swing.Action;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.ghgande.j2mod.modbus.ModbusSlaveException;
import com.ghgande.j2mod.modbus.facade.*;
import com.ghgande.j2mod.modbus.io.ModbusTransaction;
import com.ghgande.j2mod.modbus.msg.*;
import com.ghgande.j2mod.modbus.procimg.*;
import com.ghgande.j2mod.modbus.procimg.Record;
import com.ghgande.j2mod.modbus.slave.*;
import com.ghgande.j2mod.modbus.util.SerialParameters;

import gui.StatusCallback;
import modbus.*;
import uk.co.norrotec.io.TcpServer;
import uk.co.norrotec.util.*;

/** The backend's jobs, with the backend built from a settings file as the program builds it. */
class BackendTest {
	@TempDir
	Path dir;
	/**
	 * Each showError adds "id text" and each showMessage the text alone, in the order the backend
	 * reports them.
	 */
	final BlockingQueue<String> status = new LinkedBlockingQueue<>();
	final BlockingQueue<BackendState> states = new LinkedBlockingQueue<>();
	/**
	 * Holds "helpId text" reports, trace lines as "trace TX ..." and "request N" or "response N"
	 * with the function code as a signed byte.
	 */
	final List<String> reports = Collections.synchronizedList(new ArrayList<>());
	final List<Runnable> cleanup = new ArrayList<>();
	Context context;
	Backend backend;

	final StatusCallback callback = new StatusCallback() {
		public void showError(String id, String text, Action[] a) { status.add(id + " " + text); }
		public void showMessage(String text, Action[] a) { status.add(text); }
		public void clear() { }
		public Action getHelpAction() { return null; }
	};

	/**
	 * Binding port 0 takes an ephemeral port; the socket closes on return, so a peer can bind that
	 * number next.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Builds Config, Context and Backend from a settings file holding the given sections. */
	void start(String sections) throws Exception {
		Path file = dir.resolve("modsak.xml");
		Files.writeString(file, "<modsak>" + sections + "</modsak>");
		context = new Context(DeviceSettingsTest.INFO);
		// pdu[0] is a signed byte, so the exception response 0x83 shows as 131 - 256 = -125.
		context.setMessageListener((unit, response, pdu) -> reports.add((response ? "response " : "request ") + pdu[0]));
		Config config = new Config(file.toString(), context);
		config.load();
		Reporter reporter = (id, text) -> reports.add(id + " " + text);
		backend = new Backend(config, context, false, null, reporter, reporter);
		backend.addStateListener(states::add);
		// Expects a first state within ten seconds, and disconnected; a null from state() would
		// fail here with an exception.
		assertFalse(state().isConnected());
		Backend b = backend;
		// The backend is captured in b because a later start in the same test, as pollPastError
		// does, replaces the field.
		cleanup.add(() -> new ShutdownHook(b).run());
	}

	void connectIn(OperatingMode mode) throws Exception {
		backend.selectMode(mode);
		// The status names the mode, "Master" for master, so its lower case must parse back to the
		// mode selected.
		assertEquals(mode, OperatingMode.valueOf(state().getStatus().toLowerCase()));
		backend.connect();
		assertTrue(state().isConnected());
	}

	BackendState state() throws Exception {
		return states.poll(10, TimeUnit.SECONDS);
	}

	/** The next result of a job, past its "...ing" message. */
	String result() throws Exception {
		String s;
		// Skips progress messages ending in "..."; null comes back if nothing arrives within ten
		// seconds.
		do {
			s = status.poll(10, TimeUnit.SECONDS);
		} while (s != null && s.endsWith("..."));
		return s;
	}

	/** Register entries "file address type [w]", w for written by polling. */
	static String registers(String... entries) {
		StringBuilder s = new StringBuilder("<registers>");
		for (String e : entries) {
			// "0 4 uint16 w" gives file 0, address 4, type uint16 and write true; any three-field
			// entry gives write false.
			String[] p = e.split(" ");
			s.append("<register><file>" + p[0] + "</file><address>" + p[1] + "</address><type>" + p[2]
					 + "</type><write>" + (p.length > 3) + "</write></register>");
		}
		return s + "</registers>";
	}

	/**
	 * run(0, 0, 3) gives "0 0 uint16", "0 1 uint16" and "0 2 uint16".
	 */
	static String[] run(int file, int first, int count) {
		String[] entries = new String[count];
		for (int i = 0; i < count; i++) {
			entries[i] = file + " " + (first + i) + " uint16";
		}
		return entries;
	}

	/** A j2mod TCP slave, unit 1: registers 0..9 hold 100 + address; file 1 holds 200 + word in the
	 * words of its record 0, and 208 in record 8 (j2mod reads a request's words from the start of
	 * its record). */
	SimpleProcessImage j2modSlave(int port) throws Exception {
		SimpleProcessImage image = new SimpleProcessImage(1);
		Record record = new Record(0, 10);
		Record eight = new Record(8, 1);
		for (int i = 0; i < 10; i++) {
			image.addRegister(new SimpleRegister(100 + i));
			record.setRegister(i, new SimpleRegister(200 + i));
		}
		eight.setRegister(0, new SimpleRegister(208));
		image.addFile(new com.ghgande.j2mod.modbus.procimg.File(0, 1));
		image.addFile(new com.ghgande.j2mod.modbus.procimg.File(1, 9).setRecord(0, record).setRecord(8, eight));
		// A loopback TCP slave, serving the image as unit 1.
		ModbusSlave slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), port, 2, false);
		slave.addProcessImage(1, image);
		slave.open();
		cleanup.add(slave::close);
		return image;
	}

	<M extends AbstractModbusMaster> M open(M master) throws Exception {
		master.connect();
		cleanup.add(master::disconnect);
		return master;
	}

	@AfterEach
	void stop() {
		// Reversing closes the resources opened last first, such as the backend before the slave
		// it talked to.
		Collections.reverse(cleanup);
		cleanup.forEach(Runnable::run);
	}

	Register[] table(int file) {
		// Keeps the table's order, so table(0)[1] is the second file-0 entry.
		return Arrays.stream(context.getRegisterTable().getRegisters())
			.filter(r -> r.getFileNumber() == file).toArray(Register[]::new);
	}

	@Test
	void masterConnectsReadsWritesAndDisconnects() throws Exception {
		int port = freePort();
		SimpleProcessImage image = j2modSlave(port);
		// The int32 at address 1 takes registers 1 and 2; trace is on so the sent frames reach
		// reports.
		start("<primary><port>" + port + "</port></primary><settings><trace>true</trace></settings>"
			  + registers("0 0 uint16", "0 1 int32", "0 5 uint16"));
		backend.readRegisters(table(0), callback);
		// Reading before connect fails with help id I100.
		assertEquals("I100 Connection closed", result());
		backend.connect();
		BackendState s = state();
		assertEquals("true Master tcp 127.0.0.1:" + port + " unit 1 (tcp)",
					 s.isConnected() + " " + s.getStatus() + " " + s.getDetails());

		backend.readRegisters(table(0), callback);
		assertTrue(result().startsWith("OK - response time "));
		RegisterValues values = context.getRegisterValues();
		// Registers 1 and 2 hold 101 (0x65) and 102 (0x66), high word first, so the int32 reads
		// 0x650066.
		assertEquals(0x650066L, values.getValue(table(0)[1]).longValue());
		assertEquals(105, values.getRegister(5));

		// An int32 of -2 has the bits 0xfffffffe: register 1 gets 0xffff and register 2 gets
		// 0xfffe.
		values.setValue(table(0)[1], new NumericValue(NumericType.int32, -2));
		values.setRecord(0, 5, 9);
		backend.writeRegisters(table(0), callback);
		assertTrue(result().startsWith("OK"));
		assertEquals(0xfffe, image.getRegister(2).toUnsignedShort());
		assertEquals(9, image.getRegister(5).toUnsignedShort());
		// Function 0x10 from address 0 for 3 registers and 6 data bytes: registers 0 to 2, the
		// int32 included, go in one request.
		assertTrue(reports.stream().anyMatch(r -> r.matches("trace TX .* 10 00 00 00 03 06.*")));

		context.getSettings().getSingleWrite().setValue(true);
		reports.clear();
		backend.writeRegisters(table(0), callback);
		assertTrue(result().startsWith("OK"));
		// With single writes each of registers 0, 1, 2 and 5 goes in its own function 6 request,
		// four in all.
		assertEquals(4, reports.stream().filter(r -> r.matches("trace TX .* 06 00 0[0-5] .*")).count());

		backend.disconnect();
		assertFalse(state().isConnected());
		assertNull(backend.getConnection());
		StringWriter saved = new StringWriter();
		context.getSettings().save(new app.store.Writer(saved, "s"));
		assertTrue(saved.toString().contains("<statistics>8 8 0 0</statistics>"));
	}

	@Test
	void failedConnectIsReportedAndStaysDisconnected() throws Exception {
		start("<primary><port>" + freePort() + "</port></primary>");
		backend.connect();
		assertFalse(state().isConnected());
		// Nothing listens on the free port, so the first report is the connect failure.
		assertTrue(reports.get(0).startsWith("ConnectException "));
		assertNull(backend.getConnection());
	}

	/** Polls registers 0..2 (read) and 4 (written), one a request, from a slave that answers address
	 * 1 with the given exception code; expects 12 or 0 at address 2 after the poll. */
	void pollPastError(int code, boolean continueOnError, int expected) throws Exception {
		int port = freePort();
		RegisterValues served = new RegisterValues();
		MasterSession session = new MasterSession(null, 1, false);
		session.setRegisterAccess(new RegisterAccess(served));
		for (int i = 0; i < 5; i++) {
			served.setRecord(0, i, 10 + i);
		}
		// Reads (function 3) whose start address has low byte 1 get an exception response 0x83
		// with the code; every other request is answered from served.
		TcpServer peer = new TcpServer("127.0.0.1", port, new SlaveSession(
			pdu -> pdu[0] == 3 && pdu[2] == 1 ? new byte[] {(byte) 0x83, (byte) code} : session.request(pdu),
			new TcpFramer(), 1, (id, text) -> { }, (u, r, p) -> { }, r -> null), (id, text) -> { });
		cleanup.add(peer::close);
		// With pollSingly each register goes in its own request, so only the read of address 1
		// meets the exception.
		start("<primary><port>" + port + "</port></primary><settings><pollSingly>true</pollSingly><continueOnError>"
			  + continueOnError + "</continueOnError></settings>"
			  + registers("0 0 uint16", "0 1 uint16", "0 2 uint16", "0 4 uint16 w"));
		// Local value 44 is what polling writes to address 4; served starts with 14 there.
		context.getRegisterValues().setRecord(0, 4, 44);
		connectIn(OperatingMode.master);
		backend.schedulePoll(callback);
		// The exception shows first, with the code as help id after "M".
		assertEquals("M" + code + " Read register 1\nModbus exception code " + code, status.poll(10, TimeUnit.SECONDS));
		assertTrue(status.poll(10, TimeUnit.SECONDS).startsWith("Response time: "));
		assertEquals(10, context.getRegisterValues().getRegister(0));
		// Past the error, address 2 reads 12 and 44 lands at address 4; a stopped poll leaves 0
		// here and 14 on the peer.
		assertEquals(expected, context.getRegisterValues().getRegister(2));
		assertEquals(expected == 0 ? 14 : 44, served.getRegister(4));
	}

	@Test
	void pollStopsAtAnErrorUnlessContinuingPastARecoverableOne() throws Exception {
		// Code 6 (slave device busy) is passed only with continueOnError; code 2 (illegal data
		// address) stops the poll either way.
		pollPastError(6, true, 12);
		pollPastError(2, true, 0);
		pollPastError(6, false, 0);
	}

	@Test
	void fileRegistersReadAndWrite() throws Exception {
		int port = freePort();
		SimpleProcessImage image = j2modSlave(port);
		// File 1 entries: word 0, a uint32 on words 1 and 2, word 3 and word 8.
		start("<primary><port>" + port + "</port></primary>"
			  + registers("1 0 uint16", "1 1 uint32", "1 3 uint16", "1 8 uint16"));
		connectIn(OperatingMode.master);
		backend.readFileRegisters(table(1), callback);
		assertTrue(result().startsWith("OK - response time "));
		RegisterValues values = context.getRegisterValues();
		// Words 1 and 2 of record 0 hold 201 (0xc9) and 202 (0xca), so the uint32 reads 0xc900ca.
		assertEquals(0xc900caL, values.getValue(table(1)[1]).longValue());
		assertEquals(208, values.getRecord(1, 8));
		values.setRecord(1, 3, 33);
		values.setRecord(1, 8, 88);
		backend.writeFileRegisters(table(1), callback);
		assertTrue(result().startsWith("OK"));
		Record record = image.getFile(1).getRecord(0);
		// Word 3 gets 33, word 2 keeps 202 from the uint32 written back unchanged, and address 8
		// lands at the start of record 8.
		assertEquals("33 202 88", record.getRegister(3).toUnsignedShort() + " " + record.getRegister(2).toUnsignedShort()
					 + " " + image.getFile(1).getRecord(8).getRegister(0).toUnsignedShort());
	}

	static ModbusResponse run(AbstractModbusMaster master, ModbusRequest request) throws Exception {
		request.setUnitID(1);
		// A raw transaction sends request types the j2mod facade has no method for, to unit 1.
		ModbusTransaction tx = master.getTransport().createTransaction();
		tx.setRequest(request);
		tx.execute();
		return tx.getResponse();
	}

	@ParameterizedTest
	@ValueSource(strings = {"tcp", "udp", "serial"})
	void slaveModeServesTheValuesAndTheDeviceIdentification(String link) throws Exception {
		int port = freePort();
		String tty = dir.resolve("tty").toString();
		AbstractModbusMaster master = link.equals("udp") ? new ModbusUDPMaster("127.0.0.1", port)
			: new ModbusTCPMaster("127.0.0.1", port);
		if (link.equals("serial")) {
			// socat links two pseudo-terminals: tty+"m" for the j2mod master and tty+"s" for the
			// backend's serial port.
			Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + tty + "m",
											   "pty,raw,echo=0,link=" + tty + "s").start();
			cleanup.add(socat::destroy);
			// Waits up to 50 × 100 ms, five seconds, for socat to create the link.
			for (int i = 0; i < 50 && !new File(tty + "s").exists(); i++) {
				Thread.sleep(100);
			}
			SerialParameters params = new SerialParameters();
			params.setPortName(tty + "m");
			params.setBaudRate(19200);
			master = new ModbusSerialMaster(params, 2000);
		}
		// A serial link carries RTU frames and TCP and UDP carry the TCP header; every response
		// waits 300 ms.
		start("<query><type>" + link + "</type><packet>" + (link.equals("serial") ? "rtu" : "tcp")
			  + "</packet><port>" + port + "</port><serialPort>" + tty + "s</serialPort><baud>19200</baud></query>"
			  + "<settings><slaveResponseDelay>300</slaveResponseDelay></settings>"
			  + registers("0 0 uint16", "0 1 uint16", "3 0 uint16", "3 1 uint16"));
		// Report slave id returns these bytes: slave id 7, 0xff, then "ok" as the data.
		context.settings().setCommandData(ValueArrays.fromBytes(new byte[] {7, (byte) 0xff, 'o', 'k'}));
		context.getRegisterValues().setRecord(0, 1, 11);
		connectIn(OperatingMode.slave);
		open(master);

		long start = System.nanoTime();
		assertEquals(11, master.readMultipleRegisters(1, 0, 2)[1].toUnsignedShort());
		// The 300 ms response delay makes the read take at least that long.
		assertTrue(System.nanoTime() - start >= 300_000_000L);
		master.writeMultipleRegisters(1, 0, new SimpleRegister[] {new SimpleRegister(500)});
		assertEquals(500, context.getRegisterValues().getRegister(0));
		WriteFileRecordRequest write = new WriteFileRecordRequest();
		// Writes word 1 of record 3 with 5, which the backend keeps as file 3 address 1.
		write.addRequest(new WriteFileRecordRequest.RecordRequest(3, 1, new short[] {5}));
		run(master, write);
		assertEquals(5, context.getRegisterValues().getRecord(3, 1));

		ReportSlaveIDResponse id = (ReportSlaveIDResponse) run(master, new ReportSlaveIDRequest());
		assertEquals("7 ok", id.getSlaveID() + " " + new String(id.getData()));
		// Basic device identification (read device id code 1) from object 0 gives three objects,
		// the XML-special characters in the third kept as written.
		ReadMEIResponse objects = (ReadMEIResponse) run(master, new ReadMEIRequest(1, 0));
		assertArrayEquals(new String[] {"Example Devices Inc", "Modsak", "Modbus <Diagnostic> & Tool"},
						  objects.getFields());
		// Function 43 must have reached the message listener both as request and as response.
		assertTrue(reports.contains("request 43") && reports.contains("response 43"));
	}

	@Test
	void monitorModePassesRequestsAndResponsesOn() throws Exception {
		int port = freePort();
		int queryPort = freePort();
		SimpleProcessImage image = j2modSlave(port);
		// The j2mod slave serves on the primary port, and the master talks to the query port,
		// where the monitor passes requests on.
		start("<primary><port>" + port + "</port></primary><query><port>" + queryPort + "</port></query>");
		connectIn(OperatingMode.monitor);
		ModbusTCPMaster master = open(new ModbusTCPMaster("127.0.0.1", queryPort));
		assertEquals(103, master.readMultipleRegisters(1, 3, 1)[0].toUnsignedShort());
		master.writeSingleRegister(1, 4, new SimpleRegister(44));
		assertEquals(44, image.getRegister(4).toUnsignedShort());
		// Address 50 lies beyond the slave's ten registers, so the exception passed back is code
		// 2.
		assertEquals(2, assertThrows(ModbusSlaveException.class, () -> master.readMultipleRegisters(1, 50, 1)).getType());
		// The failed read's response is 0x83, which the listener reports as -125.
		assertEquals("[request 3, response 3, request 6, response 6, request 3, response -125]", reports.toString());
		// Passing on a response also stores the value read in the register values.
		assertEquals(103, context.getRegisterValues().getRegister(3));
	}

	@Test
	void settingsChangedWhileConnectedReachTheLiveSession() throws Exception {
		int port = freePort();
		start("<query><port>" + port + "</port></query>" + registers(run(0, 0, 126)));
		connectIn(OperatingMode.slave);
		ModbusTCPMaster master = open(new ModbusTCPMaster("127.0.0.1", port));
		// 126 registers exceed the count limit of 125, so the slave answers exception code 3.
		assertEquals(3, assertThrows(ModbusSlaveException.class, () -> master.readMultipleRegisters(1, 0, 126)).getType());
		context.getSettings().getCheckCountLimits().setValue(false);
		// Both changes are made while connected and reach the running session: the same read now
		// succeeds and waits 300 ms.
		context.getSettings().getSlaveResponseDelay().setValue(300);
		long start = System.nanoTime();
		assertEquals(126, master.readMultipleRegisters(1, 0, 126).length);
		assertTrue(System.nanoTime() - start >= 300_000_000L);
	}

	@Test
	void settingsFileLoadsWithDefaultsAndSavesBack() throws Exception {
		start("<primary><type>udp</type><unit>7</unit></primary><settings><retries>5</retries></settings>"
			  + registers("2 9 int32 w") + "<device><cmd17>1 a</cmd17></device>");
		assertEquals("udp 127.0.0.1:502 unit 7 (tcp)", context.getPrimaryInterface().toString());
		assertEquals("5 1000", context.getSettings().getRetries().getValue() + " "
					 + context.getSettings().getResponseTimeout().getValue());
		Register reg = context.getRegisterTable().getRegisters()[0];
		assertEquals("2 9 int32 true", reg.getFileNumber() + " " + reg.getAddress() + " " + reg.getType() + " " + reg.isWrite());
		// The command data "1 a" parses as hex, so "a" gives 10.
		assertEquals(10, context.settings().getCommandData()[1].intValue());

		context.getSettings().getRetries().setValue(3);
		new Config(dir.resolve("modsak.xml").toString(), context).save();
		// Reloading into a new Context checks that save wrote back retries, unit id, register type
		// and command data.
		Context reloaded = new Context(DeviceSettingsTest.INFO);
		new Config(dir.resolve("modsak.xml").toString(), reloaded).load();
		reloaded.getSettings().initRetrySettings();
		assertEquals(3, reloaded.getSettings().getRetries().getValue());
		assertEquals(7, reloaded.getPrimaryInterface().getUnitId());
		assertEquals(NumericType.int32, reloaded.getRegisterTable().getRegisters()[0].getType());
		assertEquals(2, reloaded.settings().getCommandData().length);
	}

	@Test
	void requestSizesFollowThePacketSizeAndCountLimits() throws Exception {
		// 200 file-0 entries, then twenty slots filled below with files 1, 2 and 3.
		String[] entries = Arrays.copyOf(run(0, 0, 200), 220);
		System.arraycopy(run(1, 0, 12), 0, entries, 200, 12);
		System.arraycopy(new String[] {"1 22 uint16", "1 23 uint16", "2 24 uint16", "3 0 int32", "3 2 int32", "3 4 int32",
				"3 6 int32", "3 8 int32"}, 0, entries, 212, 8);
		start(registers(entries));
		Settings settings = context.getSettings();
		// With count limits on, 125 registers can be read and 123 written; off, 127 and 125.
		assertEquals("125 123", backend.maxRegisterCount(0, false, false) + " " + backend.maxRegisterCount(0, true, false));
		settings.getCheckCountLimits().setValue(false);
		assertEquals("127 125", backend.maxRegisterCount(0, false, false) + " " + backend.maxRegisterCount(0, true, false));
		settings.getAllowLongMessages().setValue(true);
		settings.getMaxPacketSize().setValue(600);
		// The results, 200 from address 0 and 100 from address 100, equal the number of file-0
		// entries from each address onward.
		assertEquals("200 100", backend.maxRegisterCount(0, false, false) + " " + backend.maxRegisterCount(100, false, false));
		settings.getSingleWrite().setValue(true);
		assertEquals(1, backend.maxRegisterCount(0, true, false));

		settings.getMaxPacketSize().setValue(20);
		StringBuilder requests = new StringBuilder();
		// Skips the file-0 entries, leaving the twenty entries of files 1, 2 and 3.
		Register[] files = Arrays.stream(context.getRegisterTable().getRegisters()).skip(200).toArray(Register[]::new);
		// a selection's next entry from another file starts a request of its own
		for (Register[] list : new Register[][] {files, {files[1], files[16]}}) {
			// Each request prints as file:base+count.
			for (FileRequest r : backend.makeFileRequests(list, false)) {
				requests.append(r.getFile() + ":" + r.getBase() + "+" + r.getCount() + " ");
			}
		}
		// With 20-byte packets, file 1 addresses 0 to 11 split into 1:0+8 and 1:8+4, the five
		// int32 of file 3 into 3:0+4 and 3:8+1; the second selection, file 1 address 1 and file 3
		// address 2, gives one request each.
		assertEquals("1:0+8 1:8+4 1:22+2 2:24+1 3:0+4 3:8+1 1:1+1 3:2+1 ", requests.toString());
	}
}
