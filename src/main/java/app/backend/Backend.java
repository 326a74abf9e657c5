package app.backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.concurrent.ExecutorService;

import javax.swing.Action;

import modbus.ModbusException;
import modbus.RegisterSet;
import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.util.Exceptions;
import uk.co.norrotec.util.ExecutorFactory;
import uk.co.norrotec.util.TimeFormat;

/**
 * Provides the GUI with access to the Modbus operations.
 * 
 * <p>
 * Control tasks such as connecting, disconnecting and selecting a mode run on
 * a control executor. Modbus requests such as reading registers run on a
 * separate I/O executor.
 * 
 * <p>
 * The backend always offers master mode, and also slave and monitor modes
 * unless it is restricted to master mode.
 */
public class Backend {
	/**
	 * The current connection state. Connected or disconnected.
	 */
	boolean connected;

	/**
	 * The current enabled state.
	 */
	boolean enabled = true;

	/**
	 * Listeners that receive the published state
	 */
	private StateListeners listeners = new StateListeners();

	/**
	 * The configuration
	 */
	final Config config;
	
	/**
	 * The reporter for error messages
	 */
	final uk.co.norrotec.util.Reporter reporter;

	/**
	 * The reporter for NSB error messages
	 */
	final uk.co.norrotec.util.Reporter nsbReporter;
	
	/**
	 * The global context object
	 */
	final Context context;

	/**
	 * The interface settings used for the slave side.
	 */
	final InterfaceSettings queryInterface;

	/**
	 * The interface settings used for the master connection.
	 */
	final InterfaceSettings primaryInterface;

	/**
	 * Exception handler for threads created by the backend
	 */
	Thread.UncaughtExceptionHandler exceptionHandler;
	
	/**
	 * The current instances of the operating modes
	 */
	private EnumMap<OperatingMode, Mode> modes;
	
	/**
	 * The current operating mode.
	 */
	Mode mode;

	/**
	 * The executor for control thread tasks
	 */
	final ExecutorService controlExecutor;
	
	/**
	 * The executor for I/O thread tasks.
	 */
	volatile ExecutorService ioExecutor;
	
	/**
	 * The connection used when communicating in master mode. Will be null when 
	 * disconnected.
	 */
	volatile modbus.MasterConnection connection;
	
	/**
	 * The master session. Will be null when disconnected.
	 */
	volatile modbus.MasterSession masterSession;
	
	/**
	 * The slave session. Will be null when disconnected.
	 */
	volatile modbus.SlaveSession slaveSession;
	
	/**
	 * The slave serial or UDP transport, if in use.
	 */
	volatile uk.co.norrotec.io.Server transport;

	/**
	 * The slave TCP server, if in use.
	 */
	uk.co.norrotec.io.TcpServer tcpTransport;

	/**
	 * The packet framer for the master connection
	 */
	volatile modbus.Framer primaryFramer;
	
	/**
	 * The packet framer for the slave side
	 */
	volatile modbus.Framer secondaryFramer;

	/**
	 * Last reported response time
	 */
	private volatile String lastResponseTime = "";

	/**
	 * 
	 * @param config The configuration
	 * @param context The global context
	 * @param masterOnly True indicates that slave and monitor modes are not possible
	 * @param exceptionHandler The default exception handler for independent threads.
	 * @param reporter The reporter for error messages
	 * @param nsbReporter The reporter for NSB error messages
	 */
	public Backend(Config config,
			Context context, boolean masterOnly,
			Thread.UncaughtExceptionHandler exceptionHandler,
			uk.co.norrotec.util.Reporter reporter,
			uk.co.norrotec.util.Reporter nsbReporter) {
		// Both reporters are checked before any field is set, so a null one aborts construction
		// before the shutdown hook or the control executor exists.
		if (reporter == null)
			throw new NullPointerException("reporter must not be null");
		if (nsbReporter == null)
			throw new NullPointerException("reporterNSB must not be null");
		this.config = config;
		this.context = context;
		this.exceptionHandler = exceptionHandler;
		this.reporter = reporter;
		this.nsbReporter = nsbReporter;
		// The settings are initialised first because createFramer, maxRegisterCount, the sessions
		// and the listeners below all read their values.
		Settings settings = context.getSettings();
		settings.initTimeouts();
		settings.initPacketSettings();
		settings.initRetrySettings();
		settings.initPollSettings();
		settings.initErrorSettings();
		queryInterface = context.getQueryInterface();
		primaryInterface = context.getPrimaryInterface();
		// Registering fails if the VM is already shutting down or the hook is refused; the backend
		// still works, but nothing closes it on exit.
		try {
			Runtime.getRuntime().addShutdownHook(
				new Thread(new ShutdownHook(this), "Backend-Shutdown"));
		} catch (IllegalStateException ex) {
			/*
			 * Thrown if the VM is already shutting down.
			 */
		} catch (SecurityException ex) {
			/*
			 * Ignore this one too
			 */
		}
		controlExecutor = ExecutorFactory.createExecutor("Backend-Control",
				exceptionHandler);
		ioExecutor = null;
		connection = null;
		masterSession = null;
		slaveSession = null;
		transport = null;
		tcpTransport = null;
		primaryFramer = null;
		secondaryFramer = null;
		// Master mode is always present. Slave and monitor are added only when masterOnly is
		// false, so otherwise modes.get returns null for those keys.
		modes = new EnumMap<>(OperatingMode.class);
		modes.put(OperatingMode.master, new MasterMode(this));
		if (!masterOnly) {
			modes.put(OperatingMode.slave, new SlaveMode(this));
			modes.put(OperatingMode.monitor, new MonitorMode(this));
		}
		// mode must be set before publishState, which reads its status and details.
		mode = modes.get(OperatingMode.master);
		publishState();
		uk.co.norrotec.util.Variable state;

		/*
		 * Setup listeners
		 */
		state = settings.getResponseTimeout();
		state.addListener(new ResponseTimeoutListener(this, state));
		state = settings.getMaxPacketSize();
		state.addListener(new MaxPacketSizeListener(this, state));
		state = settings.getCheckCountLimits();
		state.addListener(new CountLimitsListener(this, state));
		state = settings.getStrictChecking();
		state.addListener(new StrictCheckingListener(this, state));
		state = settings.getAllowLongMessages();
		state.addListener(new LongMessagesListener(this, state));
		state = settings.getRetries();
		state.addListener(new RetriesListener(this, state));
		state = settings.getWaitTime();
		state.addListener(new WaitTimeListener(this, state));
		// getSlaveResponseDelay can return null, so this listener is attached only when the
		// setting exists.
		state = settings.getSlaveResponseDelay();
		if (state != null)
			state.addListener(new SlaveResponseDelayListener(this, state));
	}

	/**
	 * Queues a connect request on the control executor.
	 */
	public final void connect() {
		// Returns at once; the connect runs later on the control thread, after any control tasks
		// already queued.
		controlExecutor.execute(new ConnectTask(this));
	}

	/**
	 * Queues a disconnect request on the control executor.
	 */
	public final void disconnect() {
		controlExecutor.execute(new DisconnectTask(this));
	}

	/**
	 * Select a new operating mode.
	 * @param key The new mode
	 */
	public final void selectMode(OperatingMode key) {
		// The mode is looked up on the caller's thread, but it only takes effect when the task
		// runs on the control executor.
		Mode newMode = modes.get(key);
		controlExecutor.execute(new ModeSwitchTask(this, newMode));
	}

	/**
	 * Creates a new framer object.
	 * @param iface The interface settings to be used.
	 * @return The new framer.
	 */
	private modbus.Framer createFramer(InterfaceSettings iface) {
		modbus.Framer framer;
		String type;
		
		// Only "tcp", "rtu" and "ascii" are accepted; any other packet type throws
		// IllegalStateException.
		type = iface.getPacketType();
		if (type.equals("tcp")) {
			framer = new modbus.TcpFramer(
					);
		} else if (type.equals("rtu")) {
			framer = new modbus.RtuFramer(
					);
		} else if (type.equals("ascii")) {
			framer = new modbus.AsciiFramer(
					);
		} else {
			throw new IllegalStateException("Bad packet type: " + type);
		}
		// Packet size and long-message settings are read once, when the framer is made.
		Settings settings = context.getSettings();
		framer.setMaxPacketSize(((Integer)settings.getMaxPacketSize().getValue()).intValue());
		framer.setAllowLongMessages(((Boolean)settings.getAllowLongMessages().getValue()).booleanValue());
		framer.setFramingOption(iface.getFramingOption());
		return framer;
	}

    /**
     * @return the current connection
     */
    public final modbus.MasterConnection getConnection() {
        return connection;
    }

    /**
     * Run a background I/O task.
     * 
     * The task is queued on the I/O executor. Nothing happens when not
     * connected.
     * 
     * @param task The new task to run
     */
    public final void runTask(IoTask task) {
        // ioExecutor starts out null; the connected check keeps tasks off it while disconnected,
        // and they are dropped without any callback.
        if (!connected)
            return;
        ioExecutor.execute(new TaskRunner(this, task));
    }

    /**
     * Poll once.
     * 
     * Queues a single poll of the register values on the I/O executor.
     * Nothing happens when not connected.
     * 
     * @param callback Callback for results
     */
    public final void schedulePoll(gui.StatusCallback callback) {
        if (!connected)
            return;
        ioExecutor.execute(new PollTask(this, callback));
    }

    /**
     * Read a list of Modbus registers, using one or more requests of the
     * maximum permitted size.
     * 
     * @param registers
     *            The ordered list of registers to be read
     * @param callback
     *            Callback for results
     */
    public final void readRegisters(Register[] registers,
            gui.StatusCallback callback) {
        // An empty list does nothing and sends the callback no message.
        if (registers.length == 0)
            return;
        // connection is volatile and closeConnection can null it from another thread. The local
        // copy is checked once, and that same object goes to the job.
        modbus.MasterConnection conn = connection;
        if (conn == null) {
            callback.showError("I100", "Connection closed", new Action[0]);
            return;
        }
        callback.clear();
        callback.showMessage("Reading registers ...", new Action[0]);
        runTask(new ReadRegistersJob(this,conn, registers, callback));
    }

	/**
	 * Write a list of register values to the slave.
	 * @param registers
	 * 			The ordered list of registers to be written.
	 * @param callback
	 * 			Callback for results
	 */
    public final void writeRegisters(Register[] registers,
            gui.StatusCallback callback) {
		if (registers.length == 0)
			return;
        modbus.MasterConnection conn = connection;
        if (conn == null) {
            callback.showError("I100", "Connection closed", new Action[0]);
            return;
        }
        callback.clear();
        callback.showMessage("Writing registers ...", new Action[0]);
        runTask(new WriteRegistersJob(this, conn, registers, callback));
	}

    /**
     * @param address
     *            The base address of the read or write request
     * @param write
     *            True for Modbus write functions, false for read functions
     * @param singleExtra
     *            Passed on to the register table when working out the count
     * 
     * @return The maximum number of Modbus registers that can be specified by a
     *         read or write request, depending on packet size, function and
     *         start address.
     */
    public final int maxRegisterCount(int address,
            boolean write, boolean singleExtra) {
        Settings settings = context.getSettings();
        int packetSize = ((Integer) settings.getMaxPacketSize().getValue()).intValue();
        boolean checkLimits = ((Boolean) settings.getCheckCountLimits().getValue()).booleanValue();
        boolean longMessages = ((Boolean) settings.getAllowLongMessages().getValue()).booleanValue();
        boolean singleWrite = ((Boolean) settings.getSingleWrite().getValue()).booleanValue();
        RegisterSet table = context.getRegisterTable();
        
        // With single-write on, every write request covers exactly one register, whatever the
        // packet size.
        if (write && singleWrite) {
            return 1;
        }
        // Header bytes are subtracted: 6 for writes, 2 for reads. For example, packet size 256
        // gives 254 for a read and 250 for a write.
        int headerSize = write ? 6 : 2;
        int count = packetSize - headerSize;

        /*
         * Validate the maximum value from Modbus in 8b mode PDU's.
         */
        if (!longMessages && (count > 0xff))
            count = 0xff;

        /*
         * Apply the standard count limits.
         */
        if (checkLimits) {
            // These caps apply only when the check-count-limits setting is on.
            // In the example above, 254 drops to 250 and 250 drops to 246.
            int limit = write ? 246 : 250;
            if (count > limit)
                count = limit;
        }
        // The register table makes the final decision from the start address and this capped
        // count.
        return table.getMaxCount(address, count, singleExtra);

    }

    /**
     * Poll for modbus register values one batch at a time.
     * 
     * @param callback Callback for communication errors.
     * @return False if a fatal error occurred.
     */
    final boolean pollOnce(gui.StatusCallback callback)
            throws InterruptedException, IOException {
        // A missing connection is shown as an error, then treated as a cancel by throwing
        // InterruptedException.
        modbus.MasterConnection conn = connection;
        if (conn == null) {
            callback.showError("I100", "Connection closed", new Action[0]);
            throw new InterruptedException();
        }
        Settings settings = context.getSettings();
        int timeoutMillis = ((Integer) settings.getResponseTimeout().getValue()).intValue();
        int packetSize = ((Integer) settings.getMaxPacketSize().getValue()).intValue();
        boolean checkLimits = ((Boolean) settings.getCheckCountLimits().getValue()).booleanValue();
        boolean strictChecking = ((Boolean) settings.getStrictChecking().getValue()).booleanValue();
        boolean longMessages = ((Boolean) settings.getAllowLongMessages().getValue()).booleanValue();
        boolean singleWrite = ((Boolean) settings.getSingleWrite().getValue()).booleanValue();
        RegisterSet table = context.getRegisterTable();
        // Settings are read once per poll, so changes made during a poll apply from the next call.
        modbus.Requester reader = new modbus.Requester(
                table, conn,
                timeoutMillis, packetSize, checkLimits, strictChecking,
                longMessages, singleWrite);
        boolean success = true; // Everything's peachy until we find otherwise
        int[] addresses = table.getPollAddresses();
        int pause = ((Integer) settings.getRequestDelay().getValue()).intValue();

        // i advances by the count each request covered, so one request stands for maxCount
        // consecutive entries of addresses.
        for (int i = 0; i < addresses.length;) {
            // The interrupt flag is checked once per request, so a cancel takes effect between
            // requests.
            if (Thread.interrupted())
                throw new InterruptedException();
            // The delay goes between requests, never before the first one.
            if (i != 0 && pause != 0) {
                Thread.sleep(pause);
            }
            int base = addresses[i];
            boolean write;
            int maxCount;
            try {
                write = table.isWriteAddress(base);
            } catch (ModbusException ex) {
                /*
                 * This is meant to be checked and handled when making register
                 * ranges for polling.
                 */
                throw new AssertionError(ex);
            }
            // Poll-singly forces one register per request, overriding the computed maximum.
            if (((Boolean) settings.getPollSingly().getValue()).booleanValue()) {
                maxCount = 1;
            } else {
                maxCount = maxRegisterCount(base, write, false);
            }
            try {
                if (write) {
                    reader.write(base, maxCount);
                } else {
                    reader.read(base, maxCount);
                }
            } catch (ModbusException ex) {
                String msg = write ? "Write" : "Read";
                msg += " register " + base;
                if (maxCount > 1)
                    msg += " (" + maxCount + " values)";
                msg += "\n" + ex.getMessage();
                callback.showError(ex.getHelpId(), msg,
                        new Action[]{callback.getHelpAction()});
                nsbReporter.error(ex.getHelpId(), ex.getMessage());
                // Polling continues only when continue-on-error is set and the error is
                // recoverable or has exception code 11. Otherwise the loop stops and false is
                // returned.
                if (((Boolean) settings.getContinueOnError().getValue()).booleanValue()
                        && (ex.isRecoverable()
                                || ex.getExceptionCode() == 11)) {
                    /*
                     * An exception occurred, but we can keep going.
                     */
                } else {
                    /*
                     * Stop polling and report failure.
                     */
                    success = false;
                    break;
                }
            }
            i += maxCount;
        }
        // This also runs after a failed poll. The message is sent only when the formatted time
        // differs from the last one, so repeated polls don't flood the callback.
        String time = TimeFormat.format(reader.getResponseTime());
        if (!time.equals(lastResponseTime)) {
            callback.showMessage("Response time: " + time, new Action[0]);
            lastResponseTime = time;
        }
        return success;
    }

    /**
     * Read a list of file registers.
     * 
     * @param registers
     * 			The list of file registers to be read
     * @param callback
     * 			Callback for results
     */
    public final void readFileRegisters(Register[] registers,
            gui.StatusCallback callback) {
        // Unlike readRegisters, an empty list is not filtered out here and is passed to the job as
        // it is.
        modbus.MasterConnection conn = connection;
        if (conn == null) {
            callback.showError("I100", "Connection closed", new Action[0]);
            return;
        }
        callback.clear();
        callback.showMessage("Reading file registers ...", new Action[0]);
        runTask(new ReadFileRegistersJob(this, conn, registers, callback));
    }

    /**
     * Write a list of file registers.
     * 
     * @param registers
     * 			The list of file registers to be written
     * @param callback
     * 			Callback for results
     */
	public final void writeFileRegisters(Register[] registers,
            gui.StatusCallback callback) {
        modbus.MasterConnection conn = connection;
        if (conn == null) {
            callback.showError("I100", "Connection closed", new Action[0]);
            return;
        }
        callback.clear();
        callback.showMessage("Writing file registers ...", new Action[0]);
		runTask(new WriteFileRegistersJob(this, conn, registers, callback));
	}

    /**
     * Send the current state to the listeners.
     */
    final void publishState() {
        // A new state snapshot is built for every fire; mode must not be null.
        listeners.fire(new BackendState(
                connected,
                enabled,
                mode.getStatus(),
                mode.getDetails()));
    }

    /**
     * Adds a state listener and sends it the current state.
     * @param listener The listener
     */
    public final synchronized void addStateListener(StateListener listener) {
        // The new listener gets the current state at once instead of waiting for the next change.
        listeners.addListener(listener);
        listener.stateChanged(
        		new BackendState(connected, enabled, mode.getStatus(), mode.getDetails()));
    }

    /**
     * Closes the master connection, if open.
     */
    void closeConnection() {
        // The field is nulled before closing, so threads that take a copy of connection afterwards
        // see null. Statistics are saved after the close.
        modbus.MasterConnection conn = connection;
        if (conn != null) {
            connection = null;
            conn.close();
            context.getSettings().saveStatistics(conn.getStatistics());
        }
        primaryFramer = null;
    }

    /**
     * Closes the slave side, if open.
     */
    void closeSlave() {
        // Each close is guarded by a null check and followed by a field reset, so calling this
        // again, for example from the shutdown hook, does nothing more.
        masterSession = null;
        if (transport != null) {
            transport.close();
            transport = null;
        }
        if (tcpTransport != null) {
            tcpTransport.close();
            tcpTransport = null;
        }
        slaveSession = null;
        secondaryFramer = null;
    }

    /**
     * Opens the master connection on the primary interface.
     * @throws IOException If the connection can't be opened
     */
    void openConnection() throws IOException {
        Settings settings = context.getSettings();
        // primaryFramer is set before the open; if the open throws, the framer stays set and
        // connection stays null.
        primaryFramer = createFramer(primaryInterface);
        String tag = primaryInterface.getInterfaceType();
        uk.co.norrotec.io.Connection conn;
        if (tag.equals("serial")) {
            SerialSettings serial = primaryInterface.getSerial();
            conn = serial.createConnection(reporter);
        } else if (tag.equals("tcp")) {
            TcpSettings tcp = primaryInterface.getTcp();
            conn = tcp.createConnection(reporter);
        } else if (tag.equals("udp")) {
            UdpSettings udp = primaryInterface.getUdp();
            conn = udp.createConnection(reporter);
        } else {
            throw new IllegalStateException("Invalid interface tag: " + tag);
        }
        // The link is opened before it is wrapped, so a failure throws IOException and no
        // MasterConnection is created.
        conn.open();
        modbus.Tracer tracer = settings.createTracer(reporter);
        connection = new modbus.MasterConnection(conn, primaryFramer,
                primaryInterface.getUnitId(), tracer, reporter);
        connection.setRetries(((Integer) settings.getRetries().getValue()).intValue());
        // The wait time is multiplied by 1,000,000. The long literal keeps this from overflowing
        // int: 3000 gives 3,000,000,000, which is beyond Integer.MAX_VALUE.
        connection.setWaitTime(((Integer) settings.getWaitTime().getValue()).intValue() * 1000000L);
        connection.setTimeout(primaryInterface.getTimeout());
    }

    /**
     * Creates the master session and the framer for the slave side.
     * @param monitorMode Passed on to the master session
     */
    void createMasterSession(boolean monitorMode) {
        // openSlave hands this framer to the SlaveSession, so this method must run first.
        secondaryFramer = createFramer(queryInterface);
        masterSession = new modbus.MasterSession(context.getRegisterTable(), 1, monitorMode);
        modbus.RegisterAccess access = new modbus.RegisterAccess(context.getRegisterValues());
        masterSession.setRegisterAccess(access);
        Settings settings = context.getSettings();
        masterSession.setResponseTimeout(((Integer) settings.getResponseTimeout().getValue()).intValue());
        masterSession.setMaxPacketSize(((Integer) settings.getMaxPacketSize().getValue()).intValue());
        masterSession.setCheckCountLimits(((Boolean) settings.getCheckCountLimits().getValue()).booleanValue());
        masterSession.setStrictChecking(((Boolean) settings.getStrictChecking().getValue()).booleanValue());
        masterSession.setAllowLongMessages((Boolean) settings.getAllowLongMessages().getValue());
    }

    /**
     * Opens the slave side on the query interface.
     * @param handler The request listener for the slave session
     * @param name The name given to the slave session
     * @param sessionReporter The reporter for the slave session
     * @param messageListener The message listener for the slave session
     * @throws IOException If the interface can't be opened
     */
    void openSlave(modbus.RequestListener handler, String name,
            uk.co.norrotec.util.Reporter sessionReporter,
            modbus.MessageListener messageListener) throws IOException {
        Settings settings = context.getSettings();
        // secondaryFramer comes from createMasterSession.
        slaveSession = new modbus.SlaveSession(handler, secondaryFramer,
                queryInterface.getUnitId(), sessionReporter, messageListener, settings);
        slaveSession.setName(name);
        slaveSession.setResponseDelay((Integer) settings.getSlaveResponseDelay().getValue());
        String tag = queryInterface.getInterfaceType();
        if (tag.equals("serial")) {
            SerialSettings serial = queryInterface.getSerial();
            SerialConnection serialConnection = serial.createConnection(sessionReporter);
            // The serial port is opened here, before start; the UDP connection below goes to start
            // without an open call.
            serialConnection.open();
            transport = slaveSession.start(serialConnection);
            return;
        }
        if (tag.equals("tcp")) {
            TcpSettings tcp = queryInterface.getTcp();
            // Only the TCP case sets the session timeout. The TCP server is kept in tcpTransport,
            // not transport, and closeSlave closes both.
            slaveSession.setTimeout(queryInterface.getTimeout());
            tcpTransport = new uk.co.norrotec.io.TcpServer(tcp.getHost(), tcp.getPort(),
                    slaveSession, sessionReporter);
            return;
        }
        if (tag.equals("udp")) {
            UdpSettings udp = queryInterface.getUdp();
            uk.co.norrotec.io.UdpConnection udpConnection =
                    new uk.co.norrotec.io.UdpConnection(udp.getHost(), udp.getPort(), sessionReporter);
            transport = slaveSession.start(udpConnection);
            return;
        }
        // An unknown interface type throws after slaveSession has already been created.
        throw new IllegalStateException("Invalid interface tag: " + tag);
    }

    /**
     * Reports an error to the NSB reporter and to the callback.
     * @param ex The error
     * @param callback Callback for results
     */
    void reportError(Throwable ex, gui.StatusCallback callback) {
        // The same help id and message go to both the NSB reporter and the callback.
        String helpId = Exceptions.getHelpId(ex);
        String details = Exceptions.getMessage(ex);
        nsbReporter.error(helpId, details);
        callback.showError(helpId, details, new Action[] {
            callback.getHelpAction()
        });
    }

    /**
     * Splits a list of file registers into requests of the maximum permitted
     * size.
     * @param registers The ordered list of file registers
     * @param write True for write requests, false for read requests
     * @return The requests
     */
    modbus.FileRequest[] makeFileRequests(modbus.FileRegister[] registers,
            boolean write) {
        if (registers.length == 0) {
            return new modbus.FileRequest[0];
        }
        ArrayList<modbus.FileRequest> list = new ArrayList<>();
        RegisterValues values = context.getRegisterValues();
        modbus.RegisterAccess access = new modbus.RegisterAccess(values);
        modbus.AddressSpace space = context.getAddressing().getAddressSpace();
        int count;
        for (int i = 0; i < registers.length; i += count) {
            modbus.FileRegister first = registers[i];
            int file = first.getFileNumber();
            int base = first.getAddress();
            // Settings are re-read for every request in the loop.
            Settings settings = context.getSettings();
            int packetSize = ((Integer) settings.getMaxPacketSize().getValue()).intValue();
            boolean checkLimits = ((Boolean) settings.getCheckCountLimits().getValue()).booleanValue();
            boolean longMessages = ((Boolean) settings.getAllowLongMessages().getValue()).booleanValue();
            // Header bytes for file requests are 9 for writes and 4 for reads. Packet size 256
            // gives 252 for a read and 247 for a write; with count limits checked these become 250
            // and 246.
            int limit = packetSize - (write ? 9 : 4);
            if (!longMessages && limit > 255) {
                limit = 255;
            }
            if (checkLimits) {
                int standardLimit = write ? 246 : 250;
                if (limit > standardLimit) {
                    limit = standardLimit;
                }
            }
            // access caps the count for this file and start address.
            int maxCount = access.getMaxCount(file, base, limit);
            int offset = base;
            // A request ends at the cap, at the end of the list, or at the first register of
            // another file or at an address that doesn't follow on; nextAddress gives the expected
            // next address for each register's type.
            for (count = 0; count < maxCount && i + count < registers.length; count++) {
                modbus.FileRegister reg = registers[i + count];
                if (offset != reg.getAddress() || reg.getFileNumber() != file) {
                    break;
                }
                offset = space.nextAddress(offset, reg.getType());
            }
            // The first register always matches base, so count is at least 1 whenever maxCount is,
            // which keeps the outer loop advancing.
            assert count > 0;
            list.add(new modbus.FileRequest(file, base, count));
        }
        return list.toArray(new modbus.FileRequest[list.size()]);
    }
}
