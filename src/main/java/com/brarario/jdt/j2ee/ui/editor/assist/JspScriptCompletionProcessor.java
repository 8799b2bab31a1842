package com.brarario.jdt.j2ee.ui.editor.assist;

import com.brarario.jasper.JspParseInfo;
import com.brarario.jasper.SourceRegion;
import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.core.Project;
import com.brarario.jdt.j2ee.core.WebModule;
import com.brarario.jdt.j2ee.core.jasper.JasperNameEnvironment;
import com.brarario.jdt.j2ee.ui.DocumentReader;
import com.brarario.jdt.j2ee.ui.editor.JSPEditor;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspParseTree2PartitionMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.jasper.JasperException;
import org.apache.jasper.compiler.Node;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.codeassist.CompletionEngine;
import org.eclipse.jdt.internal.compiler.env.INameEnvironment;
import org.eclipse.jdt.internal.core.DefaultWorkingCopyOwner;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jdt.internal.corext.template.java.JavaContextType;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.text.java.CompletionProposalComparator;
import org.eclipse.jdt.internal.ui.text.java.JavaParameterListValidator;
import org.eclipse.jdt.internal.ui.text.template.contentassist.TemplateEngine;
import org.eclipse.jdt.internal.ui.text.template.contentassist.TemplateProposal;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jdt.ui.text.java.IJavaCompletionProposal;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationExtension;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IFileEditorInput;

/**
 * Computes Java code completion proposals and context information for the
 * scripting parts of a JSP file.
 */
public class JspScriptCompletionProcessor implements IContentAssistProcessor {

    JasperNameEnvironment jasperNameEnvironment = null;
    
    private IFile jspFile = null;
    
    /**
     * The JspEditor this processor belongs to
     */
    private JSPEditor fEditor;

    /**
     * Collects the possible proposals
     */
    private ResultCollector fCollector;

    /**
     * Working copy manager
     */
    private IWorkingCopyManager fManager;

    /**
     * Code template engine (ala TemplateEngine in the JDT)
     */
    private TemplateEngine fTemplateEngine;

    /**
     * Whether proposals may add imports
     */
    private boolean fAllowAddImports = false;

    /**
     * Comparator to order code proposals (again ala JDT)
     */
    private CompletionProposalComparator fComparator;

    /**
     * Validator for parameter list context information
     */
    private JavaParameterListValidator fValidator;

    /**
     * number of computed results
     */
    private int fNumberOfComputedResults = 0;

    /**
     * The characters that trigger autocompletion
     */
    private char[] autoCompletionChars = null;
    
    /**
     * The web module the JSP file belongs to
     */
    private WebModule webModule = null;

    /**
     * Sets up the result collector, template engine and comparator for the
     * edited JSP file.
     */
    public JspScriptCompletionProcessor(JSPEditor editor) {
        // For inputs that are not files, jspFile stays null, so getProject() returns null and no
        // web module is looked up.
        if (editor.getEditorInput() instanceof IFileEditorInput) {
            this.jspFile = ((IFileEditorInput)editor.getEditorInput()).getFile();
        }
        fEditor = editor;
        fCollector = new ResultCollector();
        IProject project = getProject();
        Project p = Project.findProject(project);
        IJavaProject javaProject = JavaCore.create(project);
        if (p != null) {
        	this.webModule = (WebModule)p.getModule(this.jspFile);
        }
        fCollector.setJavaProject(javaProject);
        fManager = JavaPlugin.getDefault().getWorkingCopyManager();

        // If the "java" template context is not registered yet, it is created and registered, so
        // Java templates can be offered inside JSP scriptlets.
        TemplateContextType contextType = JavaPlugin.getDefault().getTemplateContextRegistry().getContextType("java");

        if (contextType == null) {
            contextType = new JavaContextType();
            JavaPlugin.getDefault().getTemplateContextRegistry().addContextType(contextType);
        }
        if (contextType != null)
            fTemplateEngine = new TemplateEngine(contextType);
        // Proposals never add imports, so the collector is always reset without a compilation
        // unit.
        fAllowAddImports = false;
        fComparator = new CompletionProposalComparator();
    }

    /**
     * Returns the project of the edited JSP file, or <code>null</code> if
     * there is no file.
     */
    private IProject getProject() {
        if (this.jspFile == null) {
            return null;
        }
        return this.jspFile.getProject();
    }

    /*
     * @see IContentAssistProcessor#computeCompletionProposals(ITextViewer, int)
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int documentOffset) {
        ICompletionProposal[] result = null;

        try {

            // Inside a directive ("<%@"), proposals come from the directive processor instead of
            // from Java completion.
            if (isDirective(viewer.getDocument(), documentOffset)) {
                return new JspDirectiveCompletionProcessor("--").computeCompletionProposals(viewer, documentOffset);
            }

            // The guessed position just behind an open method parenthesis is passed on as the
            // collector's marker.
            result = internalComputeCompletionProposals(viewer, documentOffset, guessContextInformationPosition(viewer, null, documentOffset));

        }
        catch (Throwable e) {
            J2EEPlugin.log(e);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see IContentAssistProcessor#getContextInformationValidator()
     */
    public IContextInformationValidator getContextInformationValidator() {
        if (fValidator == null)
            fValidator = new JavaParameterListValidator();
        return fValidator;
    }

    /**
     * Returns whether the first non-whitespace character read from
     * <code>reader</code> can be part of a Java identifier.
     * 
     */
    private boolean looksLikeMethod(JspCodeReader reader) throws IOException {
        // Reads from wherever the backward reader currently stands, so the characters read here
        // are consumed for the caller too.
        int nextChar = reader.read();
        while (nextChar != JspCodeReader.EOF && Character.isWhitespace((char) nextChar)) {
            nextChar = reader.read();
        }

        // Reaching the start of the text behind only whitespace means no method name precedes the
        // parenthesis.
        if (nextChar == JspCodeReader.EOF)
            return false;

        // Char behind white spaces is not something we expect at a method
        // name's end.
        if (!Character.isJavaIdentifierPart((char) nextChar) && !Character.isJavaIdentifierStart((char) nextChar))
            return false;

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    public char[] getCompletionProposalAutoActivationCharacters() {
        return autoCompletionChars;
    }

    /**
     * 
     * @param autoActivationCharacters
     *            The autoActivationCharacters to set.
     */
    public void setCompletionProposalAutoActivationCharacters(char[] autoActivationCharacters) {
        this.autoCompletionChars = autoActivationCharacters;
    }

    /*
     * (non-Javadoc)
     * 
     * @see IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    /**
     * Guesses the position to invoke context information at. That is, the
     * returned offset marks a position just behind an opening parenthesis for a
     * method proposal.
     * 
     * @param viewer
     *            the viewer that content assist is invoked on
     * @param unit
     *            the compilation unit on that operates
     * @param documentOffset
     *            the document offset where content assist is invoked
     * @return returns the offset
     */
    private int guessContextInformationPosition(ITextViewer viewer, ICompilationUnit unit, int documentOffset) {
        // Returned unchanged when no unmatched, method-like parenthesis is found or reading fails.
        int adaptedOffset = documentOffset;

        IDocument document = viewer.getDocument();
        try {
            JspCodeReader reader = new JspCodeReader();
            // Reads backward from the cursor toward the start of the document.
            reader.configureBackwardReader(document, documentOffset, true, true);
            int nestingLevel = 0;

            int curr = reader.read();
            while (curr != JspCodeReader.EOF) {
                char nextChar = (char) curr;

                switch (nextChar) {
                    case ')':
                        // Reading backward, a ')' opens a nested group that a later '(' must
                        // balance.
                        ++nestingLevel;
                        break;
                    case '(':
                        // A negative level means this '(' is not balanced by any ')' between it
                        // and the cursor. For "foo(a, (b)" the inner pair balances out and the '('
                        // after "foo" brings the level to -1.
                        if (--nestingLevel < 0) {

                            int offset = reader.getOffset();

                            // return caret position after opening parenthesis
                            // if this looks like a method
                            if (looksLikeMethod(reader))
                                return offset + 1;

                        }
                        break;
                    default:
                        break;
                }

                curr = reader.read();
            }

        } catch (IOException e) {
            J2EEPlugin.log(e);
        }

        return adaptedOffset;
    }

    /**
     * Adds context informations from the active context information proposals
     * to the list.
     * 
     * @param viewer
     *            the viewer that content assist is invoked on
     * @param documentOffset
     *            the document offset, according to which the proposals are
     *            computed
     * @return returns a List of wrapped context informations
     */
    private List addContextInformations(ITextViewer viewer, int documentOffset) {
        // A marker of -1 means no context-information position is passed to the collector.
        ICompletionProposal[] proposals = internalComputeCompletionProposals(viewer, documentOffset, -1);
        List result = new ArrayList();
        if (proposals == null)
            return result;
        for (int i = 0; i < proposals.length; i++) {
            IContextInformation contextInformation = proposals[i].getContextInformation();
            if (contextInformation != null) {
                ContextInformationWrapper wrapper = new ContextInformationWrapper(contextInformation);
                // Every wrapper gets the same position, the offset the proposals were computed
                // for.
                wrapper.setContextInformationPosition(documentOffset);
                result.add(wrapper);
            }
        }
        return result;
    }

    /**
     * Wrapper for an
     * <code>IContextInformation</code> that adds a context information
     * position.
     */
    private static class ContextInformationWrapper implements IContextInformation, IContextInformationExtension {

        private final IContextInformation fContextInformation;

        private int fPosition;

        public ContextInformationWrapper(IContextInformation contextInformation) {
            fContextInformation = contextInformation;
        }

        public String getContextDisplayString() {
            return fContextInformation.getContextDisplayString();
        }

        public Image getImage() {
            return fContextInformation.getImage();
        }

        public String getInformationDisplayString() {
            return fContextInformation.getInformationDisplayString();
        }

        public int getContextInformationPosition() {
            return fPosition;
        }

        public void setContextInformationPosition(int position) {
            fPosition = position;
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see IContentAssistProcessor#computeContextInformation(ITextViewer, int)
     */
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int documentOffset) {

        // Completion runs at the guessed position just behind the opening parenthesis, so the
        // context information describes the enclosing call.
        List result = addContextInformations(viewer, guessContextInformationPosition(viewer, null, documentOffset));
        return (IContextInformation[]) result.toArray(new IContextInformation[result.size()]);
    }

    /**
     * Orders the given proposals.
     * 
     * @param proposals
     *            the list of {@link ICompletionProposal ICompletionProposals}
     *            to order
     * @return the ordered list of {@link ICompletionProposal
     *         ICompletionProposals}
     */
    private ICompletionProposal[] order(ICompletionProposal[] proposals) {
        // Sorts the array in place and returns that same array.
        Arrays.sort(proposals, fComparator);
        return proposals;
    }

    public String getErrorMessage() {
        return null;
    }

    private ICompletionProposal[] internalComputeCompletionProposals(ITextViewer viewer, int documentOffset, int marker) {

        ICompilationUnit cu = null;
        // Drops the last request's results, so a step below that fails leaves none behind.
        fCollector.reset(documentOffset, marker, documentOffset, fCollector.getJavaProject(), null);
        try {
            IDocument document = viewer.getDocument();
            ITypedRegion partition = document.getPartition(documentOffset);
            // the document text before the cursor
            String javaPrefix = document.get(0, documentOffset);

            // the document text after the current partition
            int nextPartitionOffset = partition.getOffset() + partition.getLength();
            // The suffix starts at the end of the cursor's partition, so the text between the
            // cursor and the end of that partition is left out. With a partition at 100 of length
            // 20 and the cursor at 110, the prefix is 0..110 and the suffix starts at 120.
            String javaSuffix = document.get(nextPartitionOffset, document.getLength() - nextPartitionOffset);

            // createParseTree adds a %> behind the javaPrefix so that the jsp
            // parser can finish a partial scripting tag.

            Project p = Project.findProject(this.getProject());
            JspParseInfo parseInfo = null;
                        
            if (null != p) {
                parseInfo = this.createParseTree(javaPrefix, javaSuffix, p);
            }
            
            // Without a project or a parse result, a warning is shown and nothing is proposed, not
            // even templates.
            if (null == p || null == parseInfo) {
                MessageDialog.openWarning(
                        J2EEPlugin.getActiveShell(),
                        "JSP code assist error", //$NON-NLS-1$
                        "Could not identify a J2EE project for this file.  Make sure that it is in a web module"); //$NON-NLS-1$
                return null;
            }
            
            IPath path = this.jspFile.getFullPath();

            // IDocument numbers lines from zero.
            int documentOffsetToActualLineNumber = document.getLineOfOffset(documentOffset);
            // Column is the distance from the line start. A line starting at 40 with the cursor at
            // 47 gives column 7.
            int columnOnCurrentLine = documentOffset - document.getLineInformationOfOffset(documentOffset).getOffset();
            SourceRegion jspRegion = new SourceRegion(documentOffsetToActualLineNumber, columnOnCurrentLine, documentOffset);

            // map the document cursor position on the document to the cursor
            // position in java

            SourceRegion codeRegion = parseInfo.getJavaRegion(jspRegion);
            // Cursor offset inside the generated servlet source, which is where the Java
            // completion engine runs.
            int javaOffset = codeRegion.getCursor();

            fCollector.reset(documentOffset, marker, javaOffset, fCollector.getJavaProject(), fAllowAddImports ? cu : null);
            Point selection = viewer.getSelectedRange();

            // A non-empty selection sets the replacement length, so an accepted proposal
            // overwrites the selected text.
            if (selection.y > 0) {
                fCollector.setReplacementLength(selection.y);
            }
            // Code Assist happens here
            this.complete(parseInfo, path, javaOffset);
        }
        catch (Exception e) {
            J2EEPlugin.log(e);
        }

        // Collected even when the steps above failed and were only logged; then there are none.
        Object[] results = fCollector.getResults();

        if (fTemplateEngine != null) {
            fTemplateEngine.reset();
            fTemplateEngine.complete(viewer, documentOffset, cu);
            TemplateProposal[] templateResults = fTemplateEngine.getResults();
            // Template proposals go first and Java proposals after them, but order() then sorts
            // the combined array with the comparator.
            IJavaCompletionProposal[] total = new IJavaCompletionProposal[results.length + templateResults.length];
            System.arraycopy(templateResults, 0, total, 0, templateResults.length);
            System.arraycopy(results, 0, total, templateResults.length, results.length);
            results = total;
        }

        fNumberOfComputedResults = results == null ? 0 : results.length;

        return order((ICompletionProposal[])results);
    }

    

	/**
	 * The "%>" appended after the prefix lets the JSP parser close a scripting tag left open at
	 * the cursor.
	 */
	private JspParseInfo createParseTree(String javaPrefix, String javaSuffix, Project p) throws Exception, JasperException {
		JspParseInfo parseInfo = p.parseJSP(jspFile,
		        javaPrefix + "%>" + javaSuffix);
		String fileName = "";

		if (null != parseInfo) {
			// The file name comes from the root's start mark, or, when the body has exactly one
			// jsp:root node, from that node. Otherwise it stays empty.
			if (null != parseInfo.getNodes().getRoot().getStart()) {
				fileName = parseInfo.getNodes().getRoot().getStart().getFile();
			}
			else if (1 == parseInfo.getNodes().getRoot().getBody().size() && parseInfo.getNodes().getRoot().getBody().getNode(0) instanceof Node.JspRoot) {
				fileName = parseInfo.getNodes().getRoot().getBody().getNode(0).getStart().getFile();
			}
			JspParseTree2PartitionMapper mapper = new JspParseTree2PartitionMapper(fileName);
			// The mapper walks every node of the parse tree before the parse info is returned.
			parseInfo.getNodes().visit(mapper);
		}
		return parseInfo;
	}

	private void complete(JspParseInfo parseInfo, IPath path, int javaOffset) throws JavaModelException {
        
        /**
         * The name of the JSP file
         */
        final String jspFileName = path.lastSegment();
        
        /**
         * The name of the compiled java class
         */
        final String mainClass = parseInfo.getClassName();
        
        /**
         * The generated java servlet code source
         */
        final String source = parseInfo.getJavaCode();

        // Presents the generated servlet source to the JDT completion engine.
        org.eclipse.jdt.internal.compiler.env.ICompilationUnit unit = new org.eclipse.jdt.internal.compiler.env.ICompilationUnit() {

            public char[] getFileName() {
                // Reports the JSP file's name, while the main type name is the generated class
                // name.
                return jspFileName.toCharArray();
            }

            public char[] getContents() {
                return source.toCharArray();
            }

            public char[] getMainTypeName() {
                return mainClass.toCharArray();
            }

            public char[][] getPackageName() {
                // A null package name puts the generated class in the default package.
                return null;
            }
        };

        // The cast requires the project to be the JDT core JavaProject implementation. Types are
        // resolved against primary working copies.
        INameEnvironment environment = ((JavaProject)fCollector.getJavaProject()).newSearchableNameEnvironment(DefaultWorkingCopyOwner.PRIMARY);
        CompletionEngine engine = new CompletionEngine(this.getJasperNameEnvironment(environment, fCollector.getJavaProject(), mainClass + ".java"), fCollector, JavaCore.getOptions(), fCollector.getJavaProject(), DefaultWorkingCopyOwner.PRIMARY, null);
        engine.complete(unit, javaOffset, 0, null);
    }
    
    public JasperNameEnvironment getJasperNameEnvironment(INameEnvironment environment, IJavaProject javaProject, String fileName)
    	throws JavaModelException {
    		
    	// Created once, so the web module and the file name from the first call stay fixed. Later
    	// file names are ignored.
    	if (null == this.jasperNameEnvironment) {
    		this.jasperNameEnvironment = new JasperNameEnvironment(environment,
    			javaProject, this.webModule, fileName);
    	}
    	// The inner environment is replaced on every call, so each completion resolves against the
    	// environment created for it.
    	this.jasperNameEnvironment.setInternal(environment);
    	return this.jasperNameEnvironment;
    }

    /**
     * Determines whether the preceding string of <code>offset</code> in the
     * document is a JSP directive.
     * 
     * @param document
     *            the document
     * @param offset
     *            the offset
     * @return <code>true</code> if <code>document</code> contains a JSP
     *         directive at <code>offset</code>
     */
    private boolean isDirective(IDocument document, int offset) {
        boolean result = false;
        DocumentReader reader = new DocumentReader(document, offset);
        char c = reader.readBackward();

        while (c != '\uffff') {
            if (c == '@') {
                // "%@" before the offset means a directive is open, so the result is true.
                if (reader.readBackward() == '%') {
                    result = true;
                    break;
                }
            }
            else if (c == '%') {
                // Reaching a "<%" that is not followed by '@' ends the scan with false.
                if (reader.readBackward() == '<') {
                    break;
                }
            }
            c = reader.readBackward();
        }

        return result;
    }
}
