/*
 * Sets up an Eclipse JFace source viewer for JSP pages by mapping each partition content type to
 * syntax coloring, content assist, hovers and an information presenter. The content types are the
 * token types of JspPartitionScanner followed by four XML types. getPresentationReconciler pairs
 * each type with a DefaultDamagerRepairer built on a cached RuleBasedScanner, and
 * getContentAssistant registers a completion processor per type, configured from the plugin
 * preference store. The scanners share the ColorManager passed to the constructor, and the editor
 * reference is handed to the processors, providers and hovers that take it.
 */
package com.brarario.jdt.j2ee.ui.editor;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.ui.ColorManager;
import com.brarario.jdt.j2ee.ui.editor.assist.CustomTagCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.assist.HTMLCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.assist.JspActionCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.assist.JspDirectiveCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.assist.JspScriptCompletionProcessor;
import com.brarario.jdt.j2ee.ui.editor.partitioner.JspPartitionScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.ELExpressionScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.HTMLCommentScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.HTMLScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JSPActionScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JSPCustomTagScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JSPDirectiveScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JSPScriptletScanner;
import com.brarario.jdt.j2ee.ui.editor.scanners.JspCommentScanner;
import com.brarario.jdt.j2ee.ui.preferences.J2EEPreferencePage;
import com.brarario.jdt.j2ee.ui.text.hover.JSPScriptletHover;

import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jdt.internal.ui.text.java.hover.JavaInformationProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.information.IInformationPresenter;
import org.eclipse.jface.text.information.InformationPresenter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class JSPSourceViewerConfiguration extends
		SourceViewerConfiguration {
	
	/**
	 * Keys into the plugin preference store: getTabWidth reads the tab width key, and
	 * getContentAssistant reads the auto-complete, trigger character and proposal color keys.
	 */
	public static final String GANTRY_TAB_WITH = "gantry_tab_width";
	public static final String GANTRY_LINE_NUMBER = "gantry_line_number";
	public static final String PREFERENCE_AUTO_COMPLETE_ENABLE = "autoCompleteEnable";
	public static final String PREFERENCE_AUTO_COMPLETE_DELAY = "autoCompleteDelay";
	public static final String PREFERENCE_SCRIPTLET_TRIGGER = "scriptletTriggerChars";
	public static final String PREFERENCE_TAG_TRIGGER = "tagTriggerCharacters";
	public static final String PREFERENCE_BGCOLOR_PROPOSAL = "completionProposalBgcolor";
	public static final String PREFERENCE_FGCOLOR_PROPOSAL = "completionProposalFgcolor";
	public static final String PREFERENCE_TAB_CONVERT = "tabToSpaceConvert";
		
	/**
	 * Built on the first call to getContentTypes and then shared by every configuration instance,
	 * so the same array object is returned to all callers.
	 */
	private static String[] allContentTypes = null;
	/**
	 * Each scanner is created on first request by its getter and reused afterwards, so several
	 * damager-repairers can share one scanner instance.
	 */
	private RuleBasedScanner jspScriptletScanner;
	private RuleBasedScanner jspDirectiveScanner;
	private RuleBasedScanner jspActionScanner;
	private RuleBasedScanner htmlScanner;
	private RuleBasedScanner commentScanner;
	private RuleBasedScanner jspCommentScanner;
	private RuleBasedScanner jspCustomTagScanner;
	private RuleBasedScanner elExpressionScanner;
	/**
	 * Supplies colors to every scanner and to the proposal popup, and is not created or disposed
	 * here.
	 */
	private ColorManager cManager;
	private JSPEditor editor;
	
	/**
	 * Only stores its arguments; no scanner or processor exists until the viewer asks for one.
	 */
	public JSPSourceViewerConfiguration (JSPEditor editor, ColorManager cManager){
		this.cManager = cManager;
		this.editor = editor;
	}
	
	/**
	 * Returns the JSP partition types followed by the XML partition types.
	 */
	static public String[] getContentTypes() {
		// With, say, 5 JSP token types the array gets 9 slots: indices 0 to 4 hold the JSP types,
		// then 5 __xml_default, 6 __xml_comment, 7 __xml_tag and 8 __xml_decleration.
		if (allContentTypes == null) {
			
			String[] jspTokenType = JspPartitionScanner.TOKENTYPES;
			allContentTypes = new String[jspTokenType.length + 4];
			for (int i = 0; i < jspTokenType.length; i++) {
				allContentTypes[i] = jspTokenType[i];
			}
			// These literal names must match the strings passed to setDamager and setRepairer in
			// getPresentationReconciler, spelling included, or those partitions get no coloring.
			allContentTypes[jspTokenType.length] = "__xml_default";
			allContentTypes[jspTokenType.length + 1] = "__xml_comment";		
			allContentTypes[jspTokenType.length + 2] = "__xml_tag";		
			allContentTypes[jspTokenType.length + 3] = "__xml_decleration";		
						
		}
		
		return allContentTypes;
	}
	
	/**
	 * The viewer argument is ignored, and the shared cached array is returned rather than a copy.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer viewer){
		return getContentTypes();
	}
		
	/**
	 * The HTML scanner instance is reused for both TEMPLATETEXT and __xml_tag partitions, so a
	 * change to it affects both.
	 */
	protected RuleBasedScanner getHtmlScanner() {
		if (htmlScanner == null) {
			htmlScanner = new HTMLScanner(cManager);
		}
		return htmlScanner;
	}

	protected RuleBasedScanner getCommentScanner() {
		if (commentScanner == null) {
			commentScanner = new HTMLCommentScanner(cManager);
		}
		return commentScanner;
	}
	
	protected RuleBasedScanner getJspCommentScanner() {
		if (jspCommentScanner == null) {
			jspCommentScanner = new JspCommentScanner(cManager);
		}
		return jspCommentScanner;
	}


	protected RuleBasedScanner getJSPScriptletScanner(){
		if (jspScriptletScanner == null){
			jspScriptletScanner = new JSPScriptletScanner(cManager);
		}
		return jspScriptletScanner;
	}
	
	/**
	 * Private, unlike the protected HTML, comment and scriptlet getters, so subclasses can replace
	 * only those three scanners.
	 */
	private RuleBasedScanner getJSPActionScanner(){
		if (jspActionScanner == null){
			jspActionScanner = new JSPActionScanner(cManager);
		}
		return jspActionScanner;
	}
	
	private RuleBasedScanner getJSPCustomTagScanner(){
		if (jspCustomTagScanner == null){
			jspCustomTagScanner = new JSPCustomTagScanner(cManager);
		}
		return jspCustomTagScanner;
	}

	private RuleBasedScanner getELExpressionScanner(){
		if (elExpressionScanner == null){
			elExpressionScanner = new ELExpressionScanner(cManager);
		}
		return elExpressionScanner;
	}

	private RuleBasedScanner getJSPDirectiveScanner(){
		if (jspDirectiveScanner == null){
			jspDirectiveScanner = new JSPDirectiveScanner(cManager);
		}
		return jspDirectiveScanner;
	}

	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer viewer) {
		// DefaultDamagerRepairer acts as both damager and repairer, so the same object is
		// registered in both roles for each type. Each loop makes a new one per content type, but
		// all of them wrap the single cached scanner of that group.
		PresentationReconciler reconciler = new PresentationReconciler();
		
		for (int i = 0; i < JspPartitionScanner.ACTIONTOKENTYPES.length; i++){
			DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(getJSPActionScanner());
			reconciler.setDamager(ddr, JspPartitionScanner.ACTIONTOKENTYPES[i]);
			reconciler.setRepairer(ddr, JspPartitionScanner.ACTIONTOKENTYPES[i]);			
		}
		
		for (int i = 0; i < JspPartitionScanner.DIRECTIVETOKENTYPES.length; i++){
			DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(getJSPDirectiveScanner());
			reconciler.setDamager(ddr, JspPartitionScanner.DIRECTIVETOKENTYPES[i]);
			reconciler.setRepairer(ddr, JspPartitionScanner.DIRECTIVETOKENTYPES[i]);			
		}
		
		for (int i = 0; i < JspPartitionScanner.SCRIPTLETTOKENTYPES.length; i++){
			DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(getJSPScriptletScanner());
			reconciler.setDamager(ddr, JspPartitionScanner.SCRIPTLETTOKENTYPES[i]);
			reconciler.setRepairer(ddr, JspPartitionScanner.SCRIPTLETTOKENTYPES[i]);			
		}
		
		for (int i = 0; i < JspPartitionScanner.TAGTOKENTYPES.length; i++){
			DefaultDamagerRepairer ddr = new DefaultDamagerRepairer(getJSPCustomTagScanner());
			reconciler.setDamager(ddr, JspPartitionScanner.TAGTOKENTYPES[i]);
			reconciler.setRepairer(ddr, JspPartitionScanner.TAGTOKENTYPES[i]);			
		}	

		// JSP comments, EL expressions and template text are single content types, so each gets
		// one damager-repairer without a loop.
		DefaultDamagerRepairer ddrJsp =
			new DefaultDamagerRepairer(getJspCommentScanner());
		reconciler.setDamager(ddrJsp, JspPartitionScanner.JSPCOMMENT);
		reconciler.setRepairer(ddrJsp, JspPartitionScanner.JSPCOMMENT);
		
		DefaultDamagerRepairer ddrEL =
		new DefaultDamagerRepairer(getELExpressionScanner());
		reconciler.setDamager(ddrEL, JspPartitionScanner.ELEXPRESSION);
		reconciler.setRepairer(ddrEL, JspPartitionScanner.ELEXPRESSION);
		
		DefaultDamagerRepairer ddrHTML =
			new DefaultDamagerRepairer(getHtmlScanner());
		reconciler.setDamager(ddrHTML, JspPartitionScanner.TEMPLATETEXT);
		reconciler.setRepairer(ddrHTML, JspPartitionScanner.TEMPLATETEXT);
		
		DefaultDamagerRepairer ddrXmlComment =
			new DefaultDamagerRepairer(getCommentScanner());
		reconciler.setDamager(ddrXmlComment, "__xml_comment");
		reconciler.setRepairer(ddrXmlComment, "__xml_comment");

		DefaultDamagerRepairer ddrXmlTag =
			new DefaultDamagerRepairer(getHtmlScanner());
		reconciler.setDamager(ddrXmlTag, "__xml_tag");
		reconciler.setRepairer(ddrXmlTag, "__xml_tag");
		
		// XML declarations are colored with the same HTML comment scanner as __xml_comment.
		DefaultDamagerRepairer ddrXmlDecl =
			new DefaultDamagerRepairer(getCommentScanner());
		reconciler.setDamager(ddrXmlDecl, "__xml_decleration");
		reconciler.setRepairer(ddrXmlDecl, "__xml_decleration");
		
		
		return reconciler;
	}
	
	/**
	 * Supplies the popups the content assistant opens, which render their text through an
	 * HTMLTextPresenter.
	 */
	private IInformationControlCreator getInformationControlCreator(){
		return new IInformationControlCreator(){
			
			public IInformationControl createInformationControl(Shell parent){
				return new DefaultInformationControl(parent,SWT.NONE,new HTMLTextPresenter(true));
			}		
			
		};
	}
	
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer){

		ContentAssistant ca = new ContentAssistant();
		
		// Each character of the preference string becomes a trigger, so a value such as "<:"
		// yields the triggers '<' and ':'. An empty string yields an empty array and no
		// auto-activation triggers.
		char[] activationCharsForScriptlet = getPreferenceStore().getString(PREFERENCE_SCRIPTLET_TRIGGER).toCharArray();
		char[] activationCharsForTag = getPreferenceStore().getString(PREFERENCE_TAG_TRIGGER).toCharArray();
        
		ca.setInformationControlCreator(getInformationControlCreator());
	
		// Template text and custom tag processors share the tag trigger characters, while the
		// action and directive processors below get none set here.
		HTMLCompletionProcessor hcp = new HTMLCompletionProcessor(this.editor);
		hcp.setCompletionProposalAutoActivationCharacters(activationCharsForTag);
		ca.setContentAssistProcessor(hcp, JspPartitionScanner.TEMPLATETEXT);
		
		
		for (int i = 0; i < JspPartitionScanner.ACTIONTOKENTYPES.length; i++){
			JspActionCompletionProcessor jcp = new JspActionCompletionProcessor(JspPartitionScanner.ACTIONTOKENTYPES[i]);
			ca.setContentAssistProcessor(jcp, JspPartitionScanner.ACTIONTOKENTYPES[i]);
		}
		
		for (int i = 0; i < JspPartitionScanner.DIRECTIVETOKENTYPES.length; i++){
			JspDirectiveCompletionProcessor ccp = new JspDirectiveCompletionProcessor(JspPartitionScanner.DIRECTIVETOKENTYPES[i]);
			ca.setContentAssistProcessor(ccp, JspPartitionScanner.DIRECTIVETOKENTYPES[i]);
		}
		
		for (int i = 0; i < JspPartitionScanner.SCRIPTLETTOKENTYPES.length; i++){
			// A separate scriptlet processor is created for each scriptlet type, each bound to the
			// editor and given the scriptlet triggers.
			JspScriptCompletionProcessor jscp = new JspScriptCompletionProcessor(this.editor);
			jscp.setCompletionProposalAutoActivationCharacters(activationCharsForScriptlet);
			ca.setContentAssistProcessor(jscp, JspPartitionScanner.SCRIPTLETTOKENTYPES[i]);
		}	

		for (int i = 0; i < JspPartitionScanner.TAGTOKENTYPES.length; i++){
			CustomTagCompletionProcessor ctcp = new CustomTagCompletionProcessor(this.editor);
			ctcp.setCompletionProposalAutoActivationCharacters(activationCharsForTag);
			ca.setContentAssistProcessor(ctcp, JspPartitionScanner.TAGTOKENTYPES[i]);
		}	
			
		// The preference values are read once, when the assistant is built, so later changes to
		// them do not reach an assistant that already exists.
		ca.enableAutoActivation(getPreferenceStore().getBoolean(PREFERENCE_AUTO_COMPLETE_ENABLE));
		ca.setAutoActivationDelay(getPreferenceStore().getInt(PREFERENCE_AUTO_COMPLETE_DELAY));
		ca.setProposalPopupOrientation(IContentAssistant.PROPOSAL_OVERLAY);
		ca.setContextInformationPopupOrientation(IContentAssistant.CONTEXT_INFO_ABOVE);
		
		// PreferenceConverter yields an RGB value, and the color manager turns it into the Color
		// the proposal selector uses.
		ca.setProposalSelectorBackground(cManager.getColor(PreferenceConverter.getColor(getPreferenceStore(), PREFERENCE_BGCOLOR_PROPOSAL)));
		ca.setProposalSelectorForeground(cManager.getColor(PreferenceConverter.getColor(getPreferenceStore(), PREFERENCE_FGCOLOR_PROPOSAL)));
		return ca;
	}	
		
	/**
	 * The preference is read on every call rather than cached.
	 */
	public int getTabWidth(ISourceViewer sourceViewer){
		return getPreferenceStore().getInt(GANTRY_TAB_WITH);
	}
		
	/**
	 * Every preference read in this class goes through the plugin singleton, so the plugin must be
	 * active before the viewer is configured.
	 */
	private IPreferenceStore getPreferenceStore(){
		return J2EEPlugin.getDefault().getPreferenceStore();
	}
	
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer){
		return new JSPEditorAnnotationHover();
	}

	/**
	 * One JavaInformationProvider serves both the default content type and SCRIPTLET partitions.
	 * The size constraints fix the popup at 60 characters by 10 lines, enforced as both minimum
	 * and maximum.
	 */
	public IInformationPresenter getInformationPresenter(ISourceViewer sourceViewer) {
		InformationPresenter ip = new InformationPresenter
		(getInformationPresenterControlCreator(sourceViewer));
		JavaInformationProvider javaProvider = new JavaInformationProvider(this.editor);
	
		ip.setInformationProvider(javaProvider, IDocument.DEFAULT_CONTENT_TYPE);
		ip.setInformationProvider(javaProvider, JspPartitionScanner.SCRIPTLET);

		ip.setSizeConstraints(60, 10, true, true);
		
		return ip; 

	}
	
	/**
	 * Unlike the content assist popup, this one is resizable and has both scroll bars.
	 */
	private IInformationControlCreator getInformationPresenterControlCreator(ISourceViewer sourceViewer) {
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				int shellStyle= SWT.RESIZE;
				int style = SWT.V_SCROLL | SWT.H_SCROLL;
				
				return new DefaultInformationControl(parent, shellStyle,style, new HTMLTextPresenter(false));
			}
		};
	}
	
	/**
	 * The base implementation passes default state mask requests on to the two-argument overload
	 * below, which is how the scriptlet hover is reached.
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType, int stateMask){
		return super.getTextHover(sourceViewer, contentType, stateMask);
	}
	
	/**
	 * The hover preference is checked on every call, and a new hover bound to the editor is
	 * returned each time. Other content types fall back to the base class hover.
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType){
		if(contentType.equals(JspPartitionScanner.SCRIPTLET) && J2EEPreferencePage.isHoverEnabled()){
			JSPScriptletHover hover = new JSPScriptletHover();
			hover.setEditor(this.editor);
			return hover;			
		}
		
		return super.getTextHover(sourceViewer, contentType);
	}
}
