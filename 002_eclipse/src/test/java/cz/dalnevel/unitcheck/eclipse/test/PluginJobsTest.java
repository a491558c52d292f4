/*
 * Drives the UnitCheck plug-in through its launch shortcut, launch configurations, result tree,
 * path view, consoles and preference page, against a "samples" Java project that
 * createSampleProject builds once from sample sources and the plug-in's own jars. Each launch goes
 * through launchAndWait, which blocks on a RunContext listener and then flushes the UI queue, so
 * the assertions after it see the finished tree. Widgets and actions that the views keep private
 * are read by reflection through field(). The tests share the static project, the RunContext and
 * StackTraceConsole singletons and the plug-in preference store, so each test that flips a
 * preference puts it back.
 */
package cz.dalnevel.unitcheck.eclipse.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cz.dalnevel.unitcheck.eclipse.UnitCheckPlugin;
import cz.dalnevel.unitcheck.eclipse.classpathfix.JPFClasspathFixProcessor;
import cz.dalnevel.unitcheck.eclipse.launch.RunContext;
import cz.dalnevel.unitcheck.eclipse.launch.UnitCheckLaunchConfigurationConstants;
import cz.dalnevel.unitcheck.eclipse.launch.UnitCheckLaunchConfigurationDelegate;
import cz.dalnevel.unitcheck.eclipse.launch.UnitCheckLaunchConfigurationTab;
import cz.dalnevel.unitcheck.eclipse.launch.UnitCheckLaunchShortcut;
import cz.dalnevel.unitcheck.eclipse.path.PathView;
import cz.dalnevel.unitcheck.eclipse.preference.UnitCheckPreferencePage;
import cz.dalnevel.unitcheck.eclipse.tree.ResultTreeView;
import cz.dalnevel.unitcheck.eclipse.util.StackTraceConsole;
import cz.dalnevel.unitcheck.eclipse.view.ViewRegistry;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The plug-in's jobs, as a user runs them in the workbench: on a Java project holding the sample
 * tests. Runs off the UI thread; UI work goes through {@link #ui(Callable)}. The tests share the
 * workspace and its saved launch configurations, so the number after each name's "e" fixes their order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PluginJobsTest {

    /**
     * Package of the four copied sample sources, and the prefix of the qualified class names given
     * to launch configurations.
     */
    private static final String PACKAGE = "cz.dalnevel.unitcheck.test";
    /**
     * Set by createSampleProject before any test runs and read by unit() and the tests; static, so
     * every test method works on the same project.
     */
    private static IJavaProject project;

    @BeforeClass
    public static void createSampleProject() throws Exception {
        IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("samples");
        // When the workspace already holds "samples", it is reused as it stands: nothing below
        // runs, so no files are copied and no build is started.
        if (p.exists()) {
            project = JavaCore.create(p);
            return;
        }
        p.create(null);
        // The project must be open before getDescription, which fails on a closed project; the
        // Java nature is then set so JavaCore.create yields a usable Java project.
        p.open(null);
        IProjectDescription description = p.getDescription();
        description.setNatureIds(new String[] {JavaCore.NATURE_ID});
        p.setDescription(description, null);

        // The system property must name a directory holding the sample sources; if it is unset,
        // new File(null) throws NullPointerException and no test runs.
        File samples = new File(System.getProperty("unitcheck.samples"));
        IFolder tests = folder(p, "src/cz/dalnevel/unitcheck/test");
        // Account is copied with the tests because the menu-enablement test expects the shortcut
        // to be disabled on it.
        for (String name : Arrays.asList("Simple", "OldTest", "MathTest", "Account")) {
            tests.getFile(name + ".java").create(Files.newInputStream(new File(samples, name + ".java").toPath()), true,
                    null);
        }
        // A JUnit method that never returns, so only an interruption ends its check; the stop and
        // rerun test launches it.
        String endless = "package endless; public class Printing { @org.junit.Test public void main() {"
                + " while (true) { System.out.println(\"printing\"); } } }";
        folder(p, "src/endless").getFile("Printing.java").create(
                new java.io.ByteArrayInputStream(endless.getBytes()), true, null);
        // Plain sits in the default package; Secondary is a non-public second type in Plain.java
        // whose static nested class the tab test launches by the binary name Secondary$Nested.
        String plain = "public class Plain { @org.junit.Test public void passes() { }"
                + " } class Secondary { public static class Nested { @org.junit.Test public void passes() { } } }";
        p.getFolder("src").getFile("Plain.java").create(new java.io.ByteArrayInputStream(plain.getBytes()), true, null);

        // The jars are copied out of the plug-in's own bundle into the project's lib folder, so
        // the classpath entries point at workspace files.
        File bundle = FileLocator.getBundleFileLocation(UnitCheckPlugin.getDefault().getBundle()).get();
        IFolder lib = folder(p, "lib");
        List<IClasspathEntry> cp = new ArrayList<IClasspathEntry>();
        cp.add(JavaCore.newSourceEntry(p.getFolder("src").getFullPath()));
        cp.add(JavaRuntime.getDefaultJREContainerEntry());
        // JUnit and Hamcrest serve the samples' @Test methods; jpf.jar supplies the Verify class
        // that Simple calls, as the path-view trace shows.
        for (String jar : Arrays.asList("jars/junit.jar", "jars/hamcrest-core.jar", "lib/jpf.jar")) {
            File f = new File(bundle, jar);
            lib.getFile(f.getName()).create(Files.newInputStream(f.toPath()), true, null);
            cp.add(JavaCore.newLibraryEntry(lib.getFile(f.getName()).getFullPath(), null, null));
        }
        project = JavaCore.create(p);
        // The raw classpath, with bin as output folder, is set before the build so the build
        // compiles against these entries.
        project.setRawClasspath(cp.toArray(new IClasspathEntry[0]), p.getFolder("bin").getFullPath(), null);
        // A full build now means class files exist before the first launch needs them.
        p.build(IncrementalProjectBuilder.FULL_BUILD, null);
    }

    /**
     * Creates each missing segment in turn and returns the last one: for "src/endless" it ensures
     * src, then src/endless. The first segment is taken from the project because f is still null.
     */
    private static IFolder folder(IProject p, String path) throws Exception {
        IFolder f = null;
        for (String segment : path.split("/")) {
            f = f == null ? p.getFolder(segment) : f.getFolder(segment);
            if (!f.exists()) {
                f.create(true, true, null);
            }
        }
        return f;
    }

    // ------------------------------------------------------------------ helpers

    static <T> T ui(final Callable<T> c) {
        // Slot 0 holds the callable's result and slot 1 anything it threw, because the Runnable
        // passed to syncExec can neither return a value nor throw checked exceptions.
        final Object[] ret = new Object[2];
        Display.getDefault().syncExec(() -> {
            try {
                ret[0] = c.call();
            } catch (Throwable t) {
                ret[1] = t;
            }
        });
        // Errors, including AssertionError from asserts run on the UI thread, are rethrown
        // unchanged so JUnit reports them as failures; any other throwable is wrapped in a
        // RuntimeException.
        if (ret[1] instanceof Error) {
            throw (Error) ret[1];
        } else if (ret[1] != null) {
            throw new RuntimeException((Throwable) ret[1]);
        }
        @SuppressWarnings("unchecked")
        T t = (T) ret[0];
        return t;
    }

    /**
     * Runnable form of ui(): runs on the UI thread, waits for it, and rethrows in the same way.
     */
    static void run(final Runnable r) {
        ui(() -> {
            r.run();
            return null;
        });
    }

    /**
     * getDeclaredField looks only at the object's own runtime class, so the field must be declared
     * there and not in a superclass.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Maps a package and type name to a source file under src, for example PACKAGE and "Simple" to
     * src/cz/dalnevel/unitcheck/test/Simple.java.
     */
    static ICompilationUnit unit(String pkg, String name) {
        return (ICompilationUnit) JavaCore.create(project.getProject().getFile("src/" + pkg.replace('.', '/') + "/"
                + name + ".java"));
    }

    /** Launches and waits until the check has finished and the UI shows its results. */
    static void launchAndWait(Runnable launch) throws Exception {
        // The listener is registered before the launch starts, so a check that finishes quickly
        // still counts the latch down.
        final CountDownLatch done = new CountDownLatch(1);
        RunContext.LaunchListener listener = new RunContext.LaunchListener() {
            public void launchStarted() {
            }

            public void launchFinished() {
                done.countDown();
            }
        };
        RunContext.get().addLaunchListener(listener);
        try {
            run(launch);
            // Waits at most three minutes; if the latch is still open, await returns false and the
            // assertion fails.
            assertTrue("the check ended", done.await(3, TimeUnit.MINUTES));
        } finally {
            // Removed in finally so a failed wait does not leave a listener that later launches
            // would call.
            RunContext.get().removeLaunchListener(listener);
        }
        // An empty syncExec runs after UI work already queued from other threads, so the tree and
        // the panels show the finished results before the caller reads them.
        run(() -> { });
    }

    static ResultTreeView view() {
        return ViewRegistry.getResultTreeView();
    }

    /** The shown tree, expanded: "Class" and "Class.method: state" rows (simple names), sorted. */
    static List<String> tree() {
        return ui(() -> {
            TreeViewer viewer = view().getResultTree().getViewer();
            // Expanding first makes the viewer create child items for every class; collapsed nodes
            // may have none yet.
            viewer.expandAll();
            List<String> rows = new ArrayList<String>();
            for (TreeItem cls : viewer.getTree().getItems()) {
                // Keeps the text after the last dot, so a qualified class row becomes its simple
                // name; "Secondary$Nested" has no dot and stays whole.
                String name = cls.getText().substring(cls.getText().lastIndexOf('.') + 1);
                rows.add(name);
                for (TreeItem m : cls.getItems()) {
                    cz.dalnevel.unitcheck.api.data.CheckRunResult r =
                            ((cz.dalnevel.unitcheck.eclipse.data.TestMethodItem) m.getData()).getResult();
                    // A null result reads as "running". Interruption is tested before success, so
                    // an interrupted run shows "interrupted" whatever isSuccessful says.
                    rows.add(name + "." + m.getText() + ": " + (r == null ? "running"
                            : r.isInterrupted() ? "interrupted" : r.isSuccessful() ? "ok" : "error"));
                }
            }
            // Sorting makes the list independent of the tree's order; a class row sorts before its
            // "Class.method" rows because it is their prefix.
            Collections.sort(rows);
            return rows;
        });
    }

    /**
     * Touches widgets, so it must run on the UI thread, and it sees only items the viewer has
     * created, hence the expandAll in select. A class row matches when its text ends with a dot
     * plus the given simple name.
     */
    static TreeItem method(String cls, String method) {
        for (TreeItem c : view().getResultTree().getViewer().getTree().getItems()) {
            for (TreeItem m : c.getItems()) {
                if (c.getText().endsWith("." + cls) && m.getText().equals(method)) {
                    return m;
                }
            }
        }
        throw new AssertionError(cls + "." + method + " not in the tree");
    }

    /**
     * Selecting the item's data object, not the TreeItem, is what the viewer's selection listeners
     * receive; the result panel and the path view read the chosen method from that selection.
     */
    static void select(String cls, String method) {
        run(() -> {
            view().getResultTree().getViewer().expandAll();
            view().getResultTree().getViewer().setSelection(new StructuredSelection(method(cls, method).getData()));
        });
    }

    /**
     * Builds a new UnitCheck configuration for the samples project and the given main type, then
     * saves, launches and waits for it.
     */
    static void launchConfiguration(final String name, final String testClass) throws Exception {
        final ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType(UnitCheckLaunchConfigurationDelegate.ID).newInstance(null, name);
        wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "samples");
        wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, testClass);
        launchAndWait(launching(wc));
    }

    /**
     * doSave stores the configuration among the workspace's launch configurations before it is
     * launched in "run" mode; checked exceptions are wrapped because Runnable cannot declare them.
     */
    static Runnable launching(final ILaunchConfigurationWorkingCopy wc) {
        return () -> {
            try {
                wc.doSave().launch("run", null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** The newest UnitCheck console's text, once it holds the given text (or after 5 s). */
    static String console(String awaited) throws Exception {
        // All consoles are scanned and the last one named "UnitCheck" is kept, taken as the
        // newest; the assertion fails if no such console exists.
        MessageConsole console = null;
        for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
            if (c.getName().equals("UnitCheck") && c instanceof MessageConsole) {
                console = (MessageConsole) c;
            }
        }
        assertNotNull(console);
        final MessageConsole mc = console;
        String text = "";
        // Polls up to 50 times, 100 ms apart, for about five seconds, and returns the last text
        // read even when the awaited text never appeared, so callers assert on it themselves.
        for (int i = 0; i < 50 && !text.contains(awaited); i++) {
            Thread.sleep(100);
            text = ui(() -> mc.getDocument().get());
        }
        return text;
    }

    /**
     * Reads the singleton trace console's document on the UI thread; the panel and path-view
     * buttons replace that text through setContent.
     */
    static String traceConsole() {
        return ui(() -> StackTraceConsole.getInstance().inner().getDocument().get());
    }

    // ----------------------------------------------------- launch shortcut

    @Test
    public void e1ShortcutOnAPackageAndFromTheEditorFillsTheTree() throws Exception {
        // The shortcut on the package checks every test class in it; Account has no @Test method,
        // so the tree holds three classes and eight rows.
        launchAndWait(() -> new UnitCheckLaunchShortcut().launch(
                new StructuredSelection(unit(PACKAGE, "Simple").getParent()), "run"));
        assertEquals(Arrays.asList("MathTest", "MathTest.add: ok", "MathTest.divide: ok", "OldTest",
                "OldTest.testXXX: ok", "Simple", "Simple.add: error", "Simple.xaddR: error"), tree());

        // An editor launch replaces the tree with the tests of that one class only.
        launchAndWait(fromEditor(unit(PACKAGE, "Simple")));
        assertEquals(Arrays.asList("Simple", "Simple.add: error", "Simple.xaddR: error"), tree());
        // Plain in the default package shows only its own test; the nested class in its secondary
        // type is not part of this run.
        launchAndWait(fromEditor(unit("", "Plain")));
        assertEquals(Arrays.asList("Plain", "Plain.passes: ok"), tree());
    }

    /**
     * Opens the unit in the Java editor and launches the shortcut on that editor part; it needs
     * the UI thread, which launchAndWait provides through run().
     */
    static Runnable fromEditor(final ICompilationUnit unit) {
        return () -> {
            try {
                IEditorPart editor = JavaUI.openInEditor(unit);
                new UnitCheckLaunchShortcut().launch(editor, "run");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Test
    public void e1MenuEntryIsEnabledForTestsOnly() throws Exception {
        // Each case pairs a Java element with the enablement the shortcut's contextual expression
        // should yield: test classes and the whole project enabled, Account disabled.
        final Object[][] cases = {{unit(PACKAGE, "Simple"), true}, {unit(PACKAGE, "OldTest"), true}, {project, true},
                {unit(PACKAGE, "Account"), false}};
        List<Object> expected = new ArrayList<Object>();
        for (Object[] c : cases) {
            // Element names make the failure message readable; both lists are built in case order,
            // so they compare one to one.
            expected.add(((IJavaElement) c[0]).getElementName() + " " + c[1]);
        }
        assertEquals(expected, ui(() -> {
            List<Object> ret = new ArrayList<Object>();
            for (LaunchShortcutExtension s : DebugUIPlugin.getDefault().getLaunchConfigurationManager()
                    .getLaunchShortcuts()) {
                for (Object[] c : cases) {
                    // Only the plug-in's own shortcut, picked by its id, is evaluated, so each
                    // case adds exactly one entry if that shortcut is registered.
                    if (s.getId().equals("cz.dalnevel.unitcheck.eclipse.launchShortcut")) {
                        List<Object> selection = Collections.singletonList(c[0]);
                        // The one-element selection is the context's default variable and is also
                        // bound to the name "selection".
                        EvaluationContext context = new EvaluationContext(null, selection);
                        context.addVariable("selection", selection);
                        ret.add(((IJavaElement) c[0]).getElementName() + " "
                                + s.evalEnablementExpression(context, s.getContextualLaunchEnablementExpression()));
                    }
                }
            }
            return ret;
        }));
    }

    // -------------------------------------------- launch configuration tab

    @Test
    public void e2TabValidatesSavesAndLaunches() throws Exception {
        final ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType(UnitCheckLaunchConfigurationDelegate.ID).newInstance(null, "tab");
        List<String> messages = ui(() -> {
            Shell shell = new Shell();
            UnitCheckLaunchConfigurationTab tab = new UnitCheckLaunchConfigurationTab();
            // createControl must come first, since it builds the text fields and buttons that
            // setDefaults, initializeFrom and the reflective reads use.
            tab.createControl(shell);
            tab.setDefaults(wc);
            tab.initializeFrom(wc);
            List<String> ret = new ArrayList<String>();
            Text projectText = (Text) field(tab, "projectText");
            // "a/b" is not a valid project name; the search button's error message is recorded
            // first.
            projectText.setText("a/b");
            ((Button) field(tab, "searchButton")).notifyListeners(SWT.Selection, new Event());
            ret.add(tab.getErrorMessage());
            for (String name : new String[] {"", "nope", "a/b", "samples"}) {
                projectText.setText(name);
                // The boolean isValid returns is ignored here; only the error message it sets is
                // recorded, one per project name.
                tab.isValid(wc);
                ret.add(tab.getErrorMessage());
            }
            ((Text) field(tab, "testClassText")).setText(PACKAGE + ".OldTest");
            ret.add(String.valueOf(tab.isValid(wc)));
            ((Button) field(tab, "singleTestButton")).setSelection(false);
            ((Button) field(tab, "checkAllButton")).setSelection(true);
            tab.isValid(wc);
            ret.add(tab.getErrorMessage());
            ((Button) field(tab, "singleTestButton")).setSelection(true);
            ((Button) field(tab, "checkAllButton")).setSelection(false);
            tab.performApply(wc);
            shell.dispose();
            return ret;
        });
        // The expected messages in order: search on "a/b", then "" (no project), "nope" and "a/b"
        // (not existing), "samples" (no test class yet), valid once a class is set, and the
        // check-all case.
        assertEquals(Arrays.asList("No project is selected.", "No project is selected.", "The project does not exist.",
                "The project does not exist.", "The test class is not specified.", "true",
                "No project or package is selected."), messages);
        assertEquals("samples", wc.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""));
        assertEquals(PACKAGE + ".OldTest", wc.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, ""));
        assertTrue(wc.getAttribute(UnitCheckLaunchConfigurationConstants.ATTR_TEST_IS_SINGLE_TEST, false));

        // The configuration the tab filled is saved and launched, so the tree shows only OldTest.
        launchAndWait(launching(wc));
        assertEquals(Arrays.asList("OldTest", "OldTest.testXXX: ok"), tree());
        // a class nested in a secondary type, which the project does not find
        launchConfiguration("nested", "Secondary$Nested");
        // The class row keeps the binary name with '$', because tree() strips only up to the last
        // dot.
        assertEquals(Arrays.asList("Secondary$Nested", "Secondary$Nested.passes: ok"), tree());
    }

    // -------------------------------------------------- launch and console

    @Test
    public void e3LaunchWritesTheReportAndTheTestsOutputToTheConsole() throws Exception {
        launchConfiguration("simple", PACKAGE + ".Simple");
        // The launch brings the result tree view up in the active page.
        assertTrue(ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().isPartVisible(view())));
        // Waits for the summary line; "AHOJ" is output printed by Simple's test code, which must
        // reach the same console as the report.
        String text = console("FAILED (checks");
        assertTrue(text, text.contains("cz.dalnevel.unitcheck.test.Simple.add: check FAILED"));
        assertTrue(text, text.contains("AHOJ"));
        assertTrue(text, text.contains("cz.dalnevel.unitcheck.test.Simple.xaddR: FAILED (checks: 2, failures: 1)"));

        // a class that is not there fails the check, and the standard streams are given back
        java.io.PrintStream out = System.out;
        // A missing class still ends the launch, so launchAndWait returns; System.out must
        // afterwards be the same stream object as before.
        launchConfiguration("missing", "no.Such");
        assertSame(out, System.out);
        run(() -> {
            for (Shell shell : Display.getDefault().getShells()) {
                // Closes any visible shell other than the first workbench window's, so none stays
                // open over later tests.
                if (shell.isVisible() && shell != PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()) {
                    shell.close();
                }
            }
        });
    }

    // ---------------------------------------------------- result tree view

    @Test
    public void e4TreeActionsAndResultPanel() throws Exception {
        // Relaunching the package restores the eight-row tree the toggles below are checked
        // against.
        launchAndWait(() -> new UnitCheckLaunchShortcut().launch(
                new StructuredSelection(unit(PACKAGE, "Simple").getParent()), "run"));
        IPreferenceStore store = UnitCheckPlugin.getDefault().getPreferenceStore();
        // Each run of the action flips the SHOW_ONLY_ERRORS preference; the second run sets it
        // back, and the test expects it false at the start.
        final IAction onlyErrors = (IAction) field(view(), "onlyErrorsAction");
        run(() -> onlyErrors.run());
        assertTrue(store.getBoolean("SHOW_ONLY_ERRORS"));
        assertEquals(Arrays.asList("Simple", "Simple.add: error", "Simple.xaddR: error"), tree());
        run(() -> onlyErrors.run());
        assertFalse(store.getBoolean("SHOW_ONLY_ERRORS"));
        // With the filter off again, all eight rows from the package run are back.
        assertEquals(8, tree().size());

        final TreeViewer viewer = view().getResultTree().getViewer();
        final IAction collapse = (IAction) field(view(), "collapseAction");
        final IAction expand = (IAction) field(view(), "expandAction");
        run(() -> collapse.run());
        assertEquals(0, (int) ui(() -> viewer.getExpandedElements().length));
        run(() -> expand.run());
        // Expand-all expands the three class rows; collapse leaves none expanded.
        assertEquals(3, (int) ui(() -> viewer.getExpandedElements().length));

        select("Simple", "add");
        final Object panel = field(view(), "panel");
        // For Simple.add the panel shows one check, one error, the finished status and the
        // exception text.
        assertEquals(Arrays.asList("1", "1", "Finished", "java.lang.Exception: DDD"), ui(() -> Arrays.asList(
                ((Label) field(panel, "checkCount")).getText(), ((Label) field(panel, "errorCount")).getText(),
                ((Label) field(panel, "status")).getText(), ((Text) field(panel, "errorDetailText")).getText())));
        // Each button replaces the trace console's text, which is why the path and snapshot checks
        // can test its start: exception trace, then the path from transition #0, then the thread
        // snapshot.
        press(panel, "exceptionButton");
        assertTrue(traceConsole(), traceConsole().contains("java.lang.Exception: DDD"));
        assertTrue(traceConsole(), traceConsole().contains("at cz.dalnevel.unitcheck.test.Simple.add(Simple.java:"));
        press(panel, "pathButton");
        assertTrue(traceConsole(), traceConsole().startsWith("transition: #0; thread: 0"));
        press(panel, "snapshotButton");
        assertTrue(traceConsole(), traceConsole().startsWith("thread main"));

        // A DefaultSelection event, as sent for a double-click, opens the method's source; e.item
        // is set because listeners take the row from the event.
        run(() -> {
            Event e = new Event();
            e.item = method("Simple", "add");
            viewer.getTree().notifyListeners(SWT.DefaultSelection, e);
        });
        assertEquals("Simple.java", ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getActiveEditor().getEditorInput().getName()));
    }

    /**
     * Fires Selection on a private button as a click would, on the UI thread.
     */
    static void press(Object panel, String button) throws Exception {
        final Button b = (Button) field(panel, button);
        run(() -> b.notifyListeners(SWT.Selection, new Event()));
    }

    /**
     * The timeout bounds the whole test, since the polling loops in stopWhenRunning have no limit
     * of their own.
     */
    @Test(timeout = 120000)
    public void e4StopInterruptsAnEndlessCheckAndRerunRunsItAgain() throws Exception {
        final ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType(UnitCheckLaunchConfigurationDelegate.ID).newInstance(null, "endless");
        wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, "samples");
        wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, "endless.Printing");
        // The view must be open before its private actions can be read.
        ui(() -> ViewRegistry.showView(ResultTreeView.ID));
        final IAction stop = (IAction) field(view(), "stopAction");
        final IAction rerun = (IAction) field(view(), "rerunAction");
        // Every status written to the platform log during the launches is collected; the list must
        // stay empty, so neither stopping nor the deleted configuration may log anything.
        final List<IStatus> logged = Collections.synchronizedList(new ArrayList<IStatus>());
        ILogListener log = (status, plugin) -> logged.add(status);
        Platform.addLogListener(log);
        try {
            // a configuration deleted before any check has run
            Field instance = RunContext.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Object context = instance.get(null);
            instance.set(null, null);
            wc.doSave().delete();
            instance.set(null, context);
            // Launched with run() rather than launchAndWait, because stopWhenRunning waits on
            // Rerun becoming enabled instead of the launch listener.
            run(launching(wc));
            stopWhenRunning(stop, rerun);
            // Rerun repeats the last launch, which is stopped and checked in the same way.
            run(() -> rerun.run());
            stopWhenRunning(stop, rerun);
        } finally {
            Platform.removeLogListener(log);
        }
        assertEquals(Collections.emptyList(), logged);
    }

    /**
     * Stops the printing check once it has run a while, waits until Rerun is enabled, when the
     * launch has finished, and checks that the console ends with the interrupted check.
     */
    static void stopWhenRunning(final IAction stop, final IAction rerun) throws Exception {
        // A null result shows as "running"; the extra second lets the endless test print for a
        // while before the stop.
        while (!tree().contains("Printing.main: running")) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
        run(() -> stop.run());
        // Rerun turns enabled once the launch has finished; the empty run() then flushes pending
        // UI updates before the tree is read.
        while (!ui(() -> rerun.isEnabled())) {
            Thread.sleep(100);
        }
        run(() -> { });
        assertEquals(Arrays.asList("Printing", "Printing.main: interrupted"), tree());
        String end = "endless.Printing.main: INTERRUPTED (checks: 0, failures: 0)";
        String text = console(end);
        // Only the last 500 characters go into the failure message, since the endless printing
        // makes the console long; trim drops a trailing newline.
        assertTrue(text.substring(Math.max(0, text.length() - 500)), text.trim().endsWith(end));
    }

    // ----------------------------------------------------------- path view

    @Test
    public void e5PathViewShowsTransitionsDetailAndTrace() throws Exception {
        launchConfiguration("path", PACKAGE + ".Simple");
        final PathView pathView = ui(() -> (PathView) ViewRegistry.showView(PathView.ID));
        // Selecting xaddR in the result tree feeds its path to the path view.
        select("Simple", "xaddR");
        Object table = field(pathView, "table");
        // The table's viewer is reached through reflection on its getViewer method.
        final GridTableViewer grid = (GridTableViewer) table.getClass().getMethod("getViewer").invoke(table);
        final Object detail = field(pathView, "detail");
        // The path has one row; its first cell is transition "0", and the detail shows a thread
        // choice, choice 1 of 1.
        assertEquals(Arrays.asList(1, "0", "1", "gov.nasa.jpf.jvm.ThreadChoiceGenerator", "1/1"), ui(() -> Arrays.asList(
                grid.getGrid().getItemCount(), grid.getGrid().getItem(0).getText(0), grid.getGrid().getItem(0).getText(1),
                ((Label) field(detail, "choiceGenType")).getText(), ((Label) field(detail, "choiceNum")).getText())));
        assertTrue(traceConsole(), traceConsole().contains("Simple.java:12) : int x = Verify.getInt(1, 3);"));

        // At the first transition, stepping forward is possible and stepping back within the
        // thread is not.
        final IAction next = (IAction) field(pathView, "nextTransitionAction");
        final IAction prevInThread = (IAction) field(pathView, "prevInThreadTransitionAction");
        assertTrue(ui(() -> next.isEnabled() && !prevInThread.isEnabled()));
        run(() -> next.run());
        // The next transition is the int choice from Verify.getInt(1, 3), shown as choice 2 of 3
        // with its source instruction.
        assertEquals(Arrays.asList("gov.nasa.jpf.jvm.IntChoiceGenerator", "2/3", "int x = Verify.getInt(1, 3);"),
                ui(() -> Arrays.asList(((Label) field(detail, "choiceGenType")).getText(),
                        ((Label) field(detail, "choiceNum")).getText(),
                        ((Label) field(detail, "choiceGenInstruction")).getText())));
        // Cell points hold column and row, so (1, 0) is the second column of the single row.
        assertEquals(new Point(1, 0), ui(() -> grid.getGrid().getCellSelection()[0]));
        assertTrue(traceConsole(), traceConsole().contains("Simple.java:15) : throw new RuntimeException(\"DD\");"));
        // At the last transition the buttons swap: next is disabled and previous-in-thread
        // enabled, and it leads back to cell (0, 0).
        assertTrue(ui(() -> !next.isEnabled() && prevInThread.isEnabled()));
        run(() -> prevInThread.run());
        assertEquals(new Point(0, 0), ui(() -> grid.getGrid().getCellSelection()[0]));

        IPreferenceStore store = UnitCheckPlugin.getDefault().getPreferenceStore();
        // Both actions flip a preference; with PRINT_BYTECODE on, the trace gains instructions
        // such as iconst_1.
        final IAction bytecode = (IAction) field(pathView, "showBytecodeAction");
        final IAction java = (IAction) field(pathView, "traceJavaAction");
        assertFalse(traceConsole().contains("iconst_1"));
        run(() -> bytecode.run());
        assertTrue(store.getBoolean("PRINT_BYTECODE"));
        assertTrue(traceConsole(), traceConsole().contains("iconst_1"));
        run(() -> java.run());
        assertTrue(store.getBoolean("TRACE_JRE"));
        // Running both actions once more sets both preferences back to false, so later tests see
        // the defaults.
        run(() -> {
            bytecode.run();
            java.run();
        });
        assertFalse(store.getBoolean("PRINT_BYTECODE") || store.getBoolean("TRACE_JRE"));
        // The path view registers a handler for the global Find action.
        assertNotNull(ui(() -> pathView.getViewSite().getActionBars().getGlobalActionHandler(ActionFactory.FIND.getId())));
    }

    // ----------------------------------------------------- preference page

    @Test
    public void e6PreferencePageAndItsDefaultsApply() throws Exception {
        IPreferenceStore store = UnitCheckPlugin.getDefault().getPreferenceStore();
        // FILTER_STACKTRACE defaults to true and PRINT_BYTECODE to false.
        assertTrue(store.getDefaultBoolean("FILTER_STACKTRACE"));
        assertFalse(store.getDefaultBoolean("PRINT_BYTECODE"));
        assertNotNull(ui(() -> PlatformUI.getWorkbench().getPreferenceManager()
                .find("cz.dalnevel.unitcheck.eclipse.preferencePage")));
        // The first check box on the page is found depth-first; it must start checked, then is
        // cleared and stored by performOk.
        assertEquals(Boolean.TRUE, ui(() -> {
            Shell shell = new Shell();
            UnitCheckPreferencePage page = new UnitCheckPreferencePage();
            page.createControl(shell);
            Button check = findCheckBox(shell);
            boolean checked = check.getSelection();
            check.setSelection(false);
            check.notifyListeners(SWT.Selection, new Event());
            page.performOk();
            shell.dispose();
            return checked;
        }));
        assertFalse(store.getBoolean("FILTER_STACKTRACE"));
        // The finally block puts FILTER_STACKTRACE back to its default even if the launch or the
        // asserts fail.
        try {
            launchConfiguration("unfiltered", PACKAGE + ".Simple");
            select("Simple", "add");
            press(field(view(), "panel"), "exceptionButton");
            // With filtering off, the exception trace keeps the JUnit runner frames.
            assertTrue(traceConsole(), traceConsole().contains("at org.junit."));
        } finally {
            store.setToDefault("FILTER_STACKTRACE");
        }
    }

    /**
     * Depth-first search of the widget tree for the first button with the SWT.CHECK style; returns
     * null if there is none.
     */
    static Button findCheckBox(org.eclipse.swt.widgets.Composite c) {
        for (org.eclipse.swt.widgets.Control child : c.getChildren()) {
            if (child instanceof Button && (child.getStyle() & SWT.CHECK) != 0) {
                return (Button) child;
            } else if (child instanceof org.eclipse.swt.widgets.Composite) {
                Button b = findCheckBox((org.eclipse.swt.widgets.Composite) child);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    // --------------------------------------------- classpath fix processor

    @Test
    public void e7ClasspathFixProcessorIsRegisteredAndOffersNothing() throws Exception {
        // Looks for the classpath-fix-processor extension whose class attribute names this
        // processor; if several match, the last one is kept.
        IConfigurationElement ours = null;
        for (IConfigurationElement e : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.jdt.ui.classpathFixProcessors")) {
            if (JPFClasspathFixProcessor.class.getName().equals(e.getAttribute("class"))) {
                ours = e;
            }
        }
        assertNotNull(ours);
        JPFClasspathFixProcessor processor = (JPFClasspathFixProcessor) ours.createExecutableExtension("class");
        // For the JPF Verify class in the sample project the processor returns null, that is, no
        // proposals.
        assertNull(processor.getFixImportProposals(project, "gov.nasa.jpf.jvm.Verify"));
    }
}
