package uk.co.norrotec.io;

import com.fazecast.jSerialComm.SerialPort;

/**
 * A serial port link, through jSerialComm.
 */
public class SerialConnection {
    /**
     * @return true if the native part of the serial library loads on this machine.
     */
    public static boolean isSupported() {
        try {
            SerialPort.getCommPorts();
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }
}
