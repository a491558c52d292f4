package cz.dalnevel.unitcheck.eclipse.util;

import cz.dalnevel.unitcheck.eclipse.ErrorLog;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class JavaProjectUtil {
  public static IJavaElement getElementForClass(String className, IJavaProject project) {
    IType type;
    try {
      type = project.findType(className);
      // The type is mapped back through its file resource, so the element returned is the
      // compilation unit, not the IType; null if the project does not find the type.
      if (type == null) return null;
      return JavaCore.create(type.getResource(), project);
    } catch (JavaModelException e) {
      ErrorLog.logError(e);
    }
    return null;
  }

  public static IJavaElement getElementForMethod(String className, String methodName, IJavaProject project) {
    IType t;
    try {
      t = project.findType(className);
      // Only the name is compared, so with overloads the first declared match wins; null if
      // nothing matches or the lookup fails.
      if (t == null) return null;
      for (IMethod m : t.getMethods()) {
        if (m.getElementName().equals(methodName)) return m;
      }
    } catch (JavaModelException e) {
      ErrorLog.logError(e);
    }
    return null;
  }
}
