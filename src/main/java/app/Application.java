package app;

import java.awt.EventQueue;
import java.io.IOException;

import javax.swing.Action;

import app.backend.Backend;
import app.backend.Config;
import app.backend.Context;
import gui.MainWindow;
import uk.co.norrotec.util.Exceptions;

/**
 * Starts the program: the licence check first, then, once activated, the
 * settings file, the backend and the main window.
 */
public final class Application
    implements licence.ActivationCallback, Thread.UncaughtExceptionHandler, Runnable {
    /**
     * The product number that the licence check knows this product by.
     */
    static final int PRODUCT_NUMBER = 1;

    /**
     * The product group that the licence check knows this product by.
     */
    static final int PRODUCT_GROUP = 1;

    private final ProductInfo info;
    private String[] args = new String[0];
    private MainWindow window;

    /**
     * @param info the product identity.
     */
    public Application(ProductInfo info) {
        this.info = info;
    }

    /**
     * Queues the licence check on the Swing event thread.
     *
     * @param args the command-line arguments: the path of the settings file.
     */
    public final void run(String[] args) {
        this.args = args;
        EventQueue.invokeLater(this);
    }

    /**
     * Starts the licence check; runs on the Swing event thread.
     */
    @Override
    public final void run() {
        licence.Licensing.start(info.getName(), PRODUCT_NUMBER, PRODUCT_GROUP, this);
    }

    /**
     * Opens the main window on the settings file; called by the licence check
     * once the product is activated.
     *
     * @param full true for a full licence, false for an evaluation.
     */
    @Override
    public final void onActivated(boolean full) {
        Context context = new Context(info);
        Config config = new Config(args.length > 0 ? args[0] : "modsak.xml", context);
        IOException loadError = null;
        try {
            config.load();
        } catch (IOException ex) {
            loadError = ex;
        }
        window = new MainWindow(info.getName() + " " + info.getVersion() + " - " + info.getDescription(),
                                context, config);
        window.attach(new Backend(config, context, false, this, window, window));
        if (loadError != null) {
            window.showError(Exceptions.getHelpId(loadError), Exceptions.getMessage(loadError), new Action[0]);
        }
        window.setVisible(true);
    }

    /**
     * Reports an exception that ended a backend thread.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        window.error(Exceptions.getHelpId(ex), thread.getName() + ": " + Exceptions.getMessage(ex));
    }
}
