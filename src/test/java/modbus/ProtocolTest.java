package modbus;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.*;

import org.junit.jupiter.api.Test;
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

import app.backend.*;
import app.backend.Register;
import uk.co.norrotec.io.*;
import uk.co.norrotec.util.*;

class ProtocolTest {
    static final Reporter QUIET = (id, text) -> { };

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static MasterConnection connect(int port) throws Exception {
        TcpConnection link = new TcpConnection("127.0.0.1", port, QUIET);
        link.open();
        return new MasterConnection(link, new TcpFramer(), 1, null, QUIET);
    }

    static byte[] pdu(int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return b;
    }

    @Test
    void masterAndMonitorOnJ2modSlave() throws Exception {
        int port = freePort();
        SimpleProcessImage image = new SimpleProcessImage(1);
        for (int i = 0; i < 5; i++) {
            image.addRegister(new SimpleRegister(i));
        }
        Record record = new Record(0, 3);
        for (int i = 0; i < 3; i++) {
            record.setRegister(i, new SimpleRegister(100 + i));
        }
        image.addFile(new com.ghgande.j2mod.modbus.procimg.File(0, 1));
        image.addFile(new com.ghgande.j2mod.modbus.procimg.File(1, 1).setRecord(0, record));
        ModbusSlave peer = ModbusSlaveFactory.createTCPSlave(InetAddress.getLoopbackAddress(), port, 2, false);
        peer.addProcessImage(1, image);
        peer.open();
        MasterConnection conn = connect(port);
        try {
            RegisterValues values = new RegisterValues();
            RegisterTable table = new RegisterTable(values);
            Register r16 = new Register(0, 0, NumericType.int16, false);
            Register r32 = new Register(0, 1, NumericType.uint32, false);
            Register f32 = new Register(0, 3, NumericType.float32, false);
            table.setRegisters(new Register[] {f32, r16, r32});
            Requester requester = new Requester(table, conn, 1000, 256, true, true, false, false);
            requester.read(0, 3);
            assertEquals(0x10002L, values.getValue(r32).longValue());
            assertEquals(0x30004L, values.getValue(f32).longValue());
            values.setValue(r16, new NumericValue(NumericType.int16, -2));
            values.setValue(r32, new NumericValue(NumericType.uint32, 0x12345678L));
            values.setValue(f32, new NumericValue(NumericType.float32, Float.floatToIntBits(1.5f)));
            requester.write(0, 3);
            assertEquals(0xfffe, image.getRegister(0).toUnsignedShort());
            assertEquals(0x5678, image.getRegister(2).toUnsignedShort());
            assertEquals(0x3fc0, image.getRegister(3).toUnsignedShort());
            values.setRegister(0, 77);
            new Requester(table, conn, 1000, 256, true, true, false, true).write(0, 1);
            assertEquals(77, image.getRegister(0).toUnsignedShort());

            assertArrayEquals(new int[] {100, 101, 102}, conn.readFileRecord(1, 0, 3, 1000));
            conn.writeFileRecord(1, 0, new int[] {7, 8, 9}, 1000);
            assertEquals(8, record.getRegister(1).toUnsignedShort());

            table.setRegisters(new Register[] {new Register(0, 50, NumericType.uint16, false)});
            ModbusException ex = assertThrows(ModbusException.class, () -> requester.read(50, 1));
            assertEquals(2, ex.getExceptionCode());
            assertEquals("M2", Exceptions.getHelpId(ex));
            assertFalse(ex.isRecoverable());

            MasterSession monitor = new MasterSession(table, 1, true);
            monitor.setRegisterAccess(new RegisterAccess(values));
            monitor.setConnection(conn);
            assertArrayEquals(pdu(3, 4, 0, 77, 0x12, 0x34), monitor.request(pdu(3, 0, 0, 0, 2)));
            assertEquals(0x1234, values.getRegister(1));
            assertArrayEquals(pdu(0x83, 2), monitor.request(pdu(3, 0, 50, 0, 1)));
        } finally {
            conn.close();
            peer.close();
        }
    }

    /** Serves unit 1 from registers 10 to 13 and records 0 to 3 of file 3. */
    static SlaveSession slave(RegisterValues values, Framer framer) {
        for (int i = 0; i < 4; i++) {
            values.setRegister(10 + i, 10 + i);
            values.setRecord(3, i, 30 + i);
        }
        MasterSession handler = new MasterSession(null, 1, false);
        handler.setRegisterAccess(new RegisterAccess(values));
        return new SlaveSession(handler, framer, 1, QUIET, (unit, response, pdu) -> { }, reporter -> null);
    }

    /** Registers and file records through a j2mod master. */
    static void exercise(AbstractModbusMaster master, RegisterValues values) throws Exception {
        assertEquals(12, master.readMultipleRegisters(1, 11, 2)[1].toUnsignedShort());
        master.writeMultipleRegisters(1, 12, new SimpleRegister[] {new SimpleRegister(500)});
        assertEquals(500, values.getRegister(12));
        assertEquals(2, assertThrows(ModbusSlaveException.class,
                () -> master.readMultipleRegisters(1, 13, 2)).getType());

        WriteFileRecordRequest write = new WriteFileRecordRequest();
        write.addRequest(new WriteFileRecordRequest.RecordRequest(3, 1, new short[] {5, 6}));
        run(master, write);
        ReadFileRecordRequest read = new ReadFileRecordRequest();
        read.addRequest(new ReadFileRecordRequest.RecordRequest(3, 0, 3));
        assertEquals(6, ((ReadFileRecordResponse) run(master, read)).getRecord(0).getRegister(2).toUnsignedShort());
        assertEquals(30, values.getRecord(3, 0));
    }

    static ModbusResponse run(AbstractModbusMaster master, ModbusRequest request) throws Exception {
        request.setUnitID(1);
        ModbusTransaction tx = master.getTransport().createTransaction();
        tx.setRequest(request);
        tx.execute();
        return tx.getResponse();
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void j2modMasterThroughOurSlave(boolean udp) throws Exception {
        int port = freePort();
        RegisterValues values = new RegisterValues();
        SlaveSession session = slave(values, new TcpFramer());
        Server server = udp ? session.start(new UdpConnection("127.0.0.1", port, QUIET))
            : new TcpServer("127.0.0.1", port, session, QUIET);
        AbstractModbusMaster master = udp ? new ModbusUDPMaster("127.0.0.1", port)
            : new ModbusTCPMaster("127.0.0.1", port);
        try {
            master.connect();
            exercise(master, values);
            if (!udp) {
                MasterConnection conn = connect(port);
                assertEquals(1, assertThrows(ModbusException.class, () -> conn.transact(pdu(0x41), 1000))
                        .getExceptionCode());
                conn.close();
            }
        } finally {
            master.disconnect();
            server.close();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"rtu", "ascii"})
    void serialFraming(String encoding) throws Exception {
        String a = "/tmp/modsak-" + ProcessHandle.current().pid() + "-" + encoding;
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a + "m",
                "pty,raw,echo=0,link=" + a + "s").start();
        SerialConnection link = new SerialConnection(a + "s", 19200, 8, 1, "none", QUIET);
        SerialParameters params = new SerialParameters();
        params.setPortName(a + "m");
        params.setBaudRate(19200);
        params.setEncoding(encoding);
        ModbusSerialMaster master = new ModbusSerialMaster(params, 2000);
        try {
            for (int i = 0; i < 50 && !new File(a + "s").exists(); i++) {
                Thread.sleep(100);
            }
            link.open();
            RegisterValues values = new RegisterValues();
            slave(values, encoding.equals("rtu") ? new RtuFramer() : new AsciiFramer()).start(link);
            master.connect();
            exercise(master, values);
        } finally {
            master.disconnect();
            link.close();
            socat.destroy();
        }
    }

    @Test
    void silentPeerRetriesThenTimesOut() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MasterConnection conn = connect(silent.getLocalPort());
            try (Socket accepted = silent.accept()) {
                conn.setRetries(2);
                long start = System.nanoTime();
                ModbusException ex = assertThrows(ModbusException.class, () -> conn.transact(pdu(3, 0, 0, 0, 1), 200));
                assertTrue(System.nanoTime() - start >= 600_000_000L);
                assertEquals("M0", ex.getHelpId());
                assertTrue(ex.isRecoverable());
                assertArrayEquals(new int[] {3, 0, 3, 0}, conn.getStatistics());
                MasterSession monitor = new MasterSession(null, 1, true);
                monitor.setConnection(conn);
                monitor.setResponseTimeout(50);
                assertArrayEquals(pdu(0x90, 11), monitor.request(pdu(16, 0, 0, 0, 1, 2, 0, 0)));
            } finally {
                conn.close();
            }
        }
    }
}
