package com.brarario.jdt.j2ee.core;

import com.brarario.jasper.JspParseInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jasper.JasperException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.internal.compiler.CompilationResult;

/**
 * A problem of a JSP: a translation error, a compile problem of its generated servlet mapped back
 * to the JSP line, or a problem marker found on a JSP.
 */
public class JspProblem extends LombozMarker {

	/** Jasper's message form "/file.jsp(line,col) message". */
	private static final Pattern JASPER_MESSAGE = Pattern.compile("(?s)\\s*(\\S*)\\((\\d+),(\\d+)\\)\\s*(.*)");

	private JspProblem(int lineNo, IFile file, String detail, int severity) {
		super(lineNo, file.getFullPath().toString(), detail, severity);
		setFile(file);
	}

	/** Rebuilds the problem of an existing marker on a JSP. */
	public JspProblem(IMarker marker, IProject project) throws CoreException {
		this(marker.getAttribute(IMarker.LINE_NUMBER, 1), (IFile) marker.getResource(), marker.getAttribute(IMarker.MESSAGE, ""),
			marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR));
	}

	/** Makes the marker of a translation error, at the line its message names (else line 1). */
	public static ArrayList createJspProblemMarker(String title, JasperException e, IFile jsp) {
		String message = String.valueOf(e.getMessage());
		int line = 1;
		Matcher m = JASPER_MESSAGE.matcher(message);
		if (m.matches()) {
			line = Integer.parseInt(m.group(2));
			message = m.group(4);
		}
		ArrayList problems = new ArrayList();
		problems.add(mark(new JspProblem(line, jsp, title + " " + message, IMarker.SEVERITY_ERROR)));
		return problems;
	}

	/**
	 * Makes the markers of the compile problems of a JSP's servlet, each at the JSP line (of the
	 * JSP or of the file it includes) its code came from. Warnings on generated code are left out.
	 */
	public static ArrayList createJspProblemMarker(JspParseInfo info, CompilationResult result, IFile jsp, Project project,
		String webRootProjectRelativePath) {
		ArrayList problems = new ArrayList();
		IProblem[] compileProblems = result.getProblems();
		for (int i = 0; compileProblems != null && i < compileProblems.length; i++) {
			IProblem problem = compileProblems[i];
			int offset = Math.max(problem.getSourceStart(), 0);
			if (!problem.isError() && !info.isJspCode(offset))
				continue;
			IFile file = jsp;
			String uri = info.getJspFile(offset);
			if (!jsp.getFullPath().toString().endsWith(uri)) {
				IFile included = project.getProject().getFile(webRootProjectRelativePath + uri);
				if (included.exists())
					file = included;
			}
			int severity = problem.isError() ? IMarker.SEVERITY_ERROR
				: problem.isWarning() ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_INFO;
			problems.add(mark(new JspProblem(info.getJspRegion(offset).getLine() + 1, file, problem.getMessage(), severity)));
		}
		return problems;
	}

	private static JspProblem mark(JspProblem problem) {
		problem.createMarker();
		return problem;
	}
}
