/*
 * Holds one problem report against a workspace file (a 1-based line number, a location string, a
 * message and a severity that defaults to error) and turns it into an Eclipse problem marker or an
 * editor selection. The static getFile search resolves a location string to an IFile within a
 * resource tree. That result must be given to setFile before createMarker, goToFile or
 * goToIncludedFile, because all three read the file field. The marked flag starts false and is
 * read by isMarked.
 */
package com.brarario.jdt.j2ee.core;

import com.brarario.jdt.j2ee.J2EEPlugin;
import com.brarario.jdt.j2ee.Util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

public  class  LombozMarker {
	int lineNo;
	boolean marked = false;
	String fileLocation;
	String detail;
	IFile file;
	int severity = IMarker.SEVERITY_ERROR;

	public LombozMarker(int lineNo, String fileLocation, String detail) {
		this(lineNo, fileLocation, detail, IMarker.SEVERITY_ERROR);
	}

	public LombozMarker(
		int lineNo,
		String fileLocation,
		String detail,
		int severity) {
		this.lineNo = lineNo;
		this.fileLocation = fileLocation;
		this.detail = detail;
		this.marked = false;
		this.severity = severity;
	}

	protected LombozMarker() {
		this.marked = false;
	}
	public boolean isMarked() {
		return marked;
	}

	/**
	 * Searches res depth-first, descending into folders through members(), and returns the first
	 * existing file whose OS location contains a key cut from path. The key drops everything up to
	 * and including the first "./" and also the final character, so "\"./web/a.jsp\"" gives
	 * "web/a.jsp". An exception is logged and ends the scan at that level with null.
	 */
	public static IFile getFile(IResource[] res, String path) {
		String cmpPath =
			path.substring(
				path.indexOf("./") + 2,
				path.length() - 1);
		try {
			for (int i = 0; i < res.length; i++) {
				if (res[i].getType() == IResource.FILE
					&& res[i].exists()
					&& ((IFile) res[i]).getLocation().toOSString().indexOf(cmpPath)
						>= 0){
						return (IFile) res[i];
				}
				if (res[i].getType() == IResource.FOLDER){
					IFile file = LombozMarker.getFile(((IFolder) res[i]).members(), path);
					if (file != null) return file;
				}
			}
		} catch (Exception ex) {
			J2EEPlugin.log(ex);

		}
		return null;

	}
	/**
	 * Returns the lineNo.
	 * @return int
	 */
	public int getLineNo() {
		return lineNo;
	}

	/**
	 * Sets the lineNo.
	 * @param lineNo The lineNo to set
	 */
	public void setLineNo(int lineNo) {
		this.lineNo = lineNo;
	}

	/**
	 * Returns the fileLocation.
	 * @return String
	 */
	public String getFileLocation() {
		return fileLocation;
	}

	/**
	 * Sets the fileLocation.
	 * @param fileLocation The fileLocation to set
	 */
	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	/**
	 * Returns the detail.
	 * @return String
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * Sets the detail.
	 * @param detail The detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * @see Object#toString()
	 */
	public String toString() {
		return detail + "Jsp:[" + fileLocation + "] Line:[" + lineNo + "]";
	}
	/**
	 * Returns the file.
	 * @return IFile
	 */
	public IFile getFile() {
		return file;
	}

	/**
	 * Sets the file.
	 * @param file The file to set
	 */
	public void setFile(IFile file) {
		this.file = file;
	}
	/**
	 * Requires setFile first: with no file, the null dereference is logged like any other failure
	 * and no marker is made. LOCATION records the file's workspace path, not fileLocation.
	 */
	public void createMarker(){
		try{
			IMarker mkr = getFile()
			  .createMarker(IMarker.PROBLEM);
			Map attr = new HashMap();
			attr.put(IMarker.LINE_NUMBER, new Integer(getLineNo()));
			attr.put(IMarker.SEVERITY, new Integer(severity));
			attr.put(IMarker.MESSAGE, getDetail());
			attr.put(IMarker.LOCATION, getFile().getFullPath().toString());
			mkr.setAttributes(attr);
		}catch(Exception ex){
			J2EEPlugin.log(ex);
		}
	}

	/**
	 * @throws Exception
	 */
	public void goToIncludedFile() throws Exception {
		goToFile();
	}

	public void goToFile() throws Exception {
		ITextEditor editor =
			Util.openInEditor(getFile());
		if (editor == null)
			return;
		IDocument doc = editor.getDocumentProvider().getDocument(
			editor.getEditorInput());
		editor.selectAndReveal(
			doc.getLineOffset(getLineNo() - 1),
			doc.getLineLength(getLineNo() - 1));
	}
}
