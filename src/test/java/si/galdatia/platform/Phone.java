package si.galdatia.platform;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.PortalServer;

/** Runs a MIDlet of the suite in MicroEmulator's headless mode on the Siemens profile and works its keys. */
public final class Phone {

    private static int serverPort;

    /** Starts the MIDlet with the suite manifest's attributes and waits for its first screen. */
    public static MIDlet start(String midletClass) throws Exception {
        Headless.main(new String[] { "--device", "siemens/device.xml", "--rms", "memory",
                "--appclassloader", "system",
                "--propertiesjad", new File("suite/MANIFEST.MF").getAbsolutePath(), midletClass });
        long end = System.currentTimeMillis() + 10000;
        while (current() == null && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the server stand-in once and points the http proxy at it. */
    public static int server() throws Exception {
        if (serverPort == 0)
            serverPort = PortalServer.start(0, null).getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(serverPort));
        return serverPort;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases a key on the current screen, and waits until the phone has handled it. */
    public static void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        flush();
    }

    /** Waits until the events queued so far have run. */
    public static void flush() throws Exception {
        final Object done = new Object();
        final boolean[] ran = { false };
        synchronized (done) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
                public void run() {
                    synchronized (done) { ran[0] = true; done.notify(); }
                }
            });
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end)
                done.wait(100);
        }
    }

    /** Fires the current screen's command that has this label, and waits until the screen it shows is current. */
    public static void command(String label) throws Exception {
        final Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        final Command c = find((Vector) m.invoke(d), label);
        // On the phone's event thread, as a key press would run it: the command list a screen change
        // is redrawing is then not changed under it.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() { display().commandAction(c, d); }
        });
        flush();
        flush();
    }

    /** Fires an item's command with this label through its item command listener. */
    public static void itemCommand(final Item item, String label) throws Exception {
        Field f = Item.class.getDeclaredField("commands");
        f.setAccessible(true);
        final Command c = find((Vector) f.get(item), label);
        Method m = Item.class.getDeclaredMethod("getItemCommandListener");
        m.setAccessible(true);
        final ItemCommandListener l = (ItemCommandListener) m.invoke(item);
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() { l.commandAction(c, item); }
        });
        flush();
    }

    private static Command find(Vector commands, String label) {
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().trim().equals(label))
                return c;
        }
        throw new AssertionError("no command " + label + " in " + commands.size() + " commands");
    }

    /** Waits until the current screen has this title. */
    public static Displayable waitFor(String title, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (current() == null || !title.equals(current().getTitle())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited for " + title + ", screen is " + current().getTitle());
            Thread.sleep(20);
        }
        return current();
    }

    /** The labels of the current screen's commands. */
    public static String commands() throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(current());
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < commands.size(); i++)
            labels.append(((Command) commands.elementAt(i)).getLabel().trim()).append(' ');
        return labels.toString();
    }

    /** Waits until the current screen is of this type. */
    public static Displayable waitFor(Class type, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!type.isInstance(current())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited for " + type.getName() + ", screen is " + current());
            Thread.sleep(20);
        }
        return current();
    }
}
