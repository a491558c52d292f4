/*
 * A launch tab that edits a project name and one of two modes: a single test class that is typed
 * or picked from a test search, or a project or package picked from the Java model tree.
 * initializeFrom copies the configuration attributes into the widgets, and performApply writes
 * them back. isValid checks the widgets, and setErrorMessage shows the first problem. Each text
 * edit and radio change calls updateLaunchConfigurationDialog so the dialog refreshes. The chosen
 * container is kept as a Java element in a field and stored as its handle identifier.
 * createControl must run before the other methods, which all use its widgets.
 */
package cz.dalnevel.unitcheck.eclipse.launch;

import cz.dalnevel.unitcheck.eclipse.ErrorLog;
import cz.dalnevel.unitcheck.eclipse.util.TestSearch;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.ui.JavaElementLabelProvider;
import org.eclipse.jdt.ui.StandardJavaElementContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * The UnitCheck tab: the project, and either one test class or all tests of a project or
 * package.
 */
public class UnitCheckLaunchConfigurationTab extends AbstractLaunchConfigurationTab {

    private Text projectText;
    /**
     * The two radios are singleTestButton and checkAllButton. Only singleTestButton's state is
     * ever read; the other is set only as its opposite.
     */
    private Button singleTestButton;
    private Text testClassText;
    private Button searchButton;
    private Button checkAllButton;
    /**
     * Shows only the container's element name; the element itself is in container.
     */
    private Text containerText;
    private Button containerButton;

    /**
     * The project or package whose tests are all checked; null when none is chosen.
     */
    private IJavaElement container;

    @Override
    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        // Three columns per row: label, field and button. The radios span all three.
        comp.setLayout(new GridLayout(3, false));
        setControl(comp);

        new Label(comp, SWT.NONE).setText(Messages.UnitCheckLaunchConfigurationTab_project);
        projectText = createText(comp);
        createButton(comp, Messages.UnitCheckLaunchConfigurationTab_browse).addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                chooseProject();
            }
        });

        singleTestButton = createRadio(comp, Messages.UnitCheckLaunchConfigurationTab_checkSingleTest);
        new Label(comp, SWT.NONE).setText(Messages.UnitCheckLaunchConfigurationTab_testClass);
        testClassText = createText(comp);
        searchButton = createButton(comp, Messages.UnitCheckLaunchConfigurationTab_searchTestClass);
        searchButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                chooseTestClass();
            }
        });

        checkAllButton = createRadio(comp, Messages.UnitCheckLaunchConfigurationTab_checkAll);
        new Label(comp, SWT.NONE).setText(Messages.UnitCheckLaunchConfigurationTab_selectProjectOrPackage);
        containerText = createText(comp);
        // Read-only, so the container changes only through chooseContainer or initializeFrom,
        // which keeps the text and the field in step.
        containerText.setEditable(false);
        containerButton = createButton(comp, Messages.UnitCheckLaunchConfigurationTab_browse);
        containerButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                chooseContainer();
            }
        });
    }

    private Text createText(Composite comp) {
        Text text = new Text(comp, SWT.SINGLE | SWT.BORDER);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each edit asks the dialog to refresh, which re-checks isValid and saves through
        // performApply.
        text.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                updateLaunchConfigurationDialog();
            }
        });
        return text;
    }

    private Button createButton(Composite comp, String label) {
        Button button = new Button(comp, SWT.PUSH);
        button.setText(label);
        return button;
    }

    private Button createRadio(Composite comp, String label) {
        Button button = new Button(comp, SWT.RADIO);
        button.setText(label);
        GridData data = new GridData();
        data.horizontalSpan = 3;
        button.setLayoutData(data);
        // When a radio is chosen, SWT also sends a selection event to the radio being deselected,
        // so this runs for both.
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateEnablement();
                updateLaunchConfigurationDialog();
            }
        });
        return button;
    }

    /**
     * Fields of the unused mode are only disabled. They keep their text, and performApply still
     * saves it.
     */
    private void updateEnablement() {
        boolean single = singleTestButton.getSelection();
        testClassText.setEnabled(single);
        searchButton.setEnabled(single);
        containerText.setEnabled(!single);
        containerButton.setEnabled(!single);
    }

    @Override
    public String getName() {
        return "UnitCheck";
    }

    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        // Only the mode gets a default. The other attributes are absent and read as "" in
        // initializeFrom.
        configuration.setAttribute(UnitCheckLaunchConfigurationConstants.ATTR_TEST_IS_SINGLE_TEST, true);
    }

    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            projectText.setText(configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""));
            testClassText.setText(configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, ""));
            String handle = configuration.getAttribute(UnitCheckLaunchConfigurationConstants.ATTR_TEST_CONTAINER, "");
            // An empty handle means no container. JavaCore.create returns null for a handle it
            // cannot resolve, and that also leaves no container.
            setContainer(handle.length() > 0 ? JavaCore.create(handle) : null);
            boolean single = configuration.getAttribute(UnitCheckLaunchConfigurationConstants.ATTR_TEST_IS_SINGLE_TEST,
                    true);
            singleTestButton.setSelection(single);
            // Both radios are set because setSelection on one does not deselect the other. It also
            // fires no event, so updateEnablement is called directly.
            checkAllButton.setSelection(!single);
            updateEnablement();
        } catch (CoreException e) {
            // On failure, widgets already filled keep their new text and the rest keep their old
            // text.
            ErrorLog.logError(e);
        }
    }

    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, projectText.getText().trim());
        configuration.setAttribute(IJavaLaunchConfigurationConstants.ATTR_MAIN_TYPE_NAME, testClassText.getText().trim());
        // "" stands for no container, which matches how initializeFrom reads it back.
        configuration.setAttribute(UnitCheckLaunchConfigurationConstants.ATTR_TEST_CONTAINER,
                container != null ? container.getHandleIdentifier() : "");
        configuration.setAttribute(UnitCheckLaunchConfigurationConstants.ATTR_TEST_IS_SINGLE_TEST,
                singleTestButton.getSelection());
    }

    /**
     * The checks run in order, and the first one that fails sets its message and stops. Only the
     * selected mode's field is required.
     */
    @Override
    public boolean isValid(ILaunchConfiguration configuration) {
        setErrorMessage(null);
        String name = projectText.getText().trim();
        if (name.length() == 0) {
            setErrorMessage(Messages.UnitCheckLaunchConfigurationTab_projectNotSelected);
            return false;
        }
        IProject project = getProject();
        if (project == null || !project.exists()) {
            setErrorMessage(Messages.UnitCheckLaunchConfigurationTab_projectNotExists);
            return false;
        }
        // A project without the Java nature still gets a Java project handle, but that handle does
        // not exist.
        if (!JavaCore.create(project).exists()) {
            setErrorMessage(Messages.UnitCheckLaunchConfigurationTab_notJavaProject);
            return false;
        }
        if (singleTestButton.getSelection() && testClassText.getText().trim().length() == 0) {
            setErrorMessage(Messages.UnitCheckLaunchConfigurationTab_testClassNotDefined);
            return false;
        }
        if (!singleTestButton.getSelection() && container == null) {
            setErrorMessage(Messages.UnitCheckLaunchConfigurationTab_noContainerSelection);
            return false;
        }
        return true;
    }

    private IJavaModel getJavaModel() {
        return JavaCore.create(ResourcesPlugin.getWorkspace().getRoot());
    }

    /**
     * The project that the Project field names; null for a name that is not one path segment.
     */
    private IProject getProject() {
        String name = projectText.getText().trim();
        // getProject takes only a single segment. For example, "proj" gives a project handle,
        // while "a/b" has two segments and gives null.
        return new Path(name).segmentCount() == 1 ? ResourcesPlugin.getWorkspace().getRoot().getProject(name) : null;
    }

    private IJavaProject getJavaProject() {
        IProject project = getProject();
        // Returns null when the name is not a single segment or when the project is not an
        // existing Java project.
        IJavaProject javaProject = project != null ? JavaCore.create(project) : null;
        return javaProject != null && javaProject.exists() ? javaProject : null;
    }

    private void setContainer(IJavaElement element) {
        container = element;
        containerText.setText(element != null ? element.getElementName() : "");
    }

    private void chooseProject() {
        try {
            ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(),
                    new JavaElementLabelProvider());
            dialog.setTitle(Messages.UnitCheckLaunchConfigurationTab_projectSelectionTitle);
            dialog.setMessage(Messages.UnitCheckLaunchConfigurationTab_projectSelectionMessage);
            // Offers every Java project in the workspace, and the chosen one's name replaces the
            // project text.
            dialog.setElements(getJavaModel().getJavaProjects());
            if (dialog.open() == Window.OK) {
                projectText.setText(((IJavaProject) dialog.getFirstResult()).getElementName());
            }
        } catch (JavaModelException e) {
            ErrorLog.logError(e);
        }
    }

    private void chooseTestClass() {
        IJavaProject project = getJavaProject();
        // The error is set and the dialog refreshed so the message shows at once.
        if (project == null) {
            setErrorMessage(Messages.UnitCheckLaunchConfigurationTab_projectNotSelected);
            updateLaunchConfigurationDialog();
            return;
        }
        List<IType> tests;
        try {
            tests = TestSearch.getTests(project, getLaunchConfigurationDialog());
        } catch (InterruptedException e) {
            // An interrupted or cancelled search leaves the field unchanged.
            return;
        }
        if (tests == null || tests.isEmpty()) {
            setErrorMessage(Messages.UnitCheckLaunchConfigurationTab_noTestClassInProject);
            return;
        }
        ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(),
                new JavaElementLabelProvider(JavaElementLabelProvider.SHOW_POST_QUALIFIED));
        dialog.setTitle(Messages.UnitCheckLaunchConfigurationTab_testSelectionTitle);
        dialog.setMessage(Messages.UnitCheckLaunchConfigurationTab_testSelectionMessage);
        dialog.setElements(tests.toArray());
        if (dialog.open() == Window.OK) {
            // Writing the fully qualified name, e.g. p.Q, fires the text's modify listener, which
            // refreshes the dialog.
            testClassText.setText(((IType) dialog.getFirstResult()).getFullyQualifiedName());
        }
    }

    private void chooseContainer() {
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new JavaElementLabelProvider(),
                new StandardJavaElementContentProvider());
        dialog.setTitle(Messages.UnitCheckLaunchConfigurationTab_projectOrPackageSelectionTitle);
        dialog.setMessage(Messages.UnitCheckLaunchConfigurationTab_projectOrPackageselectionMessage);
        dialog.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parent, Object element) {
                // projects, source folders and packages
                if (element instanceof IPackageFragmentRoot) {
                    // Archives such as jars are hidden, so only source folders stay.
                    return !((IPackageFragmentRoot) element).isArchive();
                }
                // Compilation units and everything below them are filtered out, so the tree stops
                // at packages.
                return element instanceof IJavaModel || element instanceof IJavaProject
                        || (element instanceof IJavaElement
                                && ((IJavaElement) element).getElementType() == IJavaElement.PACKAGE_FRAGMENT);
            }
        });
        dialog.setInput(getJavaModel());
        if (container != null) {
            // Reopens the dialog with the previous choice selected.
            dialog.setInitialSelection(container);
        }
        if (dialog.open() == Window.OK) {
            IJavaElement element = (IJavaElement) dialog.getFirstResult();
            setContainer(element);
            // Choosing a package also sets the project field to the package's project, so the two
            // stay consistent.
            projectText.setText(element.getJavaProject().getElementName());
        }
    }
}
