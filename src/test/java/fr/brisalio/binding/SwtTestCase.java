package fr.brisalio.binding;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.Before;

/**
 * Gives each test a fresh Shell on the one Display that all tests share.
 */
public abstract class SwtTestCase {
    protected Shell shell;

    @Before
    public void openShell() {
        shell = new Shell(Display.getDefault());
    }

    @After
    public void closeShell() {
        shell.dispose();
        flush();
    }

    /** Runs the pending events, asyncExec runnables included. */
    protected void flush() {
        while (Display.getDefault().readAndDispatch()) {
        }
    }

    /** Fires an event of the given type at the widget, as a user action would. */
    protected static Event fire(Widget widget, int type) {
        Event event = new Event();
        widget.notifyListeners(type, event);
        return event;
    }

    protected static void focusOut(Widget widget) {
        fire(widget, SWT.FocusOut);
    }

    /** Runs the action on another thread, dispatching the UI thread's events until it ends. */
    protected static void runInBackground(Runnable action) {
        Thread thread = new Thread(action);
        thread.start();
        while (thread.isAlive()) {
            Display.getDefault().readAndDispatch();
        }
    }
}
