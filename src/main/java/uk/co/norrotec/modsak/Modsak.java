/*
 * Launches the shared Application with this product's details and the command-line arguments.
 */
package uk.co.norrotec.modsak;

import app.Application;

public class Modsak {
    
    public static void main (String[] args) {
        Application application = new Application (new ModsakInfo ());
        application.run (args);
    }

}
