/*
 * Writes a new EJB bean class in finishPage. It maps the type page's EJBType code to a bean kind,
 * then builds an XDoclet class comment and a list of method sources for that kind. It has the type
 * page create the class, adds the methods in list order, places the comment at the type and saves
 * the compilation unit. A CMP bean is made public abstract, and its persistent fields and primary
 * key come from the CMP page. performFinish opens the written file when creation succeeds.
 */
package com.brarario.jdt.j2ee.ui.wizards;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jdt.internal.ui.wizards.NewElementWizard;

/**
 * New EJB wizard: the bean class of CreateEJBTypePage (session, entity or message driven) with its
 * XDoclet class tag and lifecycle methods; for a CMP entity also the persistent fields of
 * CreateCMPWizardPage as abstract accessors with their persistence tags.
 */
public class CreateEJBWizard extends NewElementWizard {
	/**
	 * fPage supplies the bean name, kind code and modifiers and creates the type; fCMPPage is read
	 * only for the "CMP" kind.
	 */
	CreateEJBTypePage fPage;

	CreateCMPWizardPage fCMPPage;

	public CreateEJBWizard() {
		setDefaultPageImageDescriptor(JavaPluginImages.DESC_WIZBAN_NEWCLASS);
		setDialogSettings(JavaPlugin.getDefault().getDialogSettings());
		setWindowTitle("Create a new EJB");
	}

	/**
	 * The type page is initialised from the workbench selection. The CMP page is added for every
	 * kind, but finishPage ignores it unless the kind is "CMP".
	 */
	public void addPages() {
		super.addPages();
		fPage = new CreateEJBTypePage(ResourcesPlugin.getWorkspace().getRoot());
		addPage(fPage);
		fPage.init(getSelection());
		fCMPPage = new CreateCMPWizardPage();
		addPage(fCMPPage);
	}

	/** The pages' widgets are read while the type is written, so this runs on the UI thread. */
	protected boolean canRunForked() {
		return false;
	}

	protected void finishPage(IProgressMonitor monitor) throws InterruptedException, CoreException {
		// A null kind becomes "SL", which falls into the session branch as Stateless.
		String kind = fPage.EJBType == null ? "SL" : fPage.EJBType;
		String name = fPage.getRealTypeName();
		boolean entity = kind.equals("BMP") || kind.equals("CMP");
		ArrayList methods = new ArrayList();
		StringBuffer tag = new StringBuffer("/**\n * @ejb.bean name=\"").append(name).append("\" display-name=\"").append(name).append('"');
		// Any code starting with "JMS" is treated as message driven. Only "JMSQUEUE" gets
		// javax.jms.Queue; every other JMS code gets Topic.
		if (kind.startsWith("JMS")) {
			tag.append(" destination-type=\"javax.jms.").append(kind.equals("JMSQUEUE") ? "Queue" : "Topic")
				.append("\" transaction-type=\"Container\" acknowledge-mode=\"Auto-acknowledge\"\n");
			methods.add("public void ejbCreate() {\n}\n");
			methods.add("public void setMessageDrivenContext(javax.ejb.MessageDrivenContext context) {\n}\n");
			methods.add("public void onMessage(javax.jms.Message message) {\n}\n");
		} else if (!entity) {
			tag.append(" jndi-name=\"ejb/").append(name).append("\" type=\"").append(kind.equals("SF") ? "Stateful" : "Stateless")
				.append("\" view-type=\"remote\"\n");
			methods.add("/**\n * @ejb.create-method\n */\npublic void ejbCreate() throws javax.ejb.CreateException {\n}\n");
			methods.add("public void ejbActivate() {\n}\n");
			methods.add("public void ejbPassivate() {\n}\n");
			methods.add("public void setSessionContext(javax.ejb.SessionContext context) {\n}\n");
		} else {
			// The entity line is not ended here; the BMP or CMP branch below appends the rest and
			// the newline.
			tag.append(" jndi-name=\"ejb/").append(name).append("\" type=\"").append(kind).append("\" view-type=\"remote\"");
			String pkType = "java.lang.String";
			// This text begins with a space because the create method is later written as "public
			// " + pkType + create. With the default key type it becomes public java.lang.String
			// ejbCreate() throws javax.ejb.CreateException, returning null.
			String create = " ejbCreate() throws javax.ejb.CreateException {\n\treturn null;\n}\n";
			String postCreate = "public void ejbPostCreate() {\n}\n";
			if (kind.equals("BMP")) {
				tag.append("\n * @ejb.pk class=\"java.lang.String\" generate=\"false\"\n");
				methods.add("public java.lang.String ejbFindByPrimaryKey(java.lang.String key) throws javax.ejb.FinderException {\n\treturn key;\n}\n");
			} else {
				// The class must be public abstract to hold the abstract CMP accessors. This is
				// set on the type page before createType runs, so the class is generated that way.
				fPage.setModifiers(fPage.F_PUBLIC | fPage.F_ABSTRACT, false);
				FieldDescriptor key = fCMPPage.getPrimaryKeyField();
				// With no key field, the key type stays java.lang.String, no primkey-field is
				// written and ejbCreate takes no argument. For a key "id" of type
				// java.lang.Integer, the create method becomes ejbCreate(java.lang.Integer key),
				// which calls setId(key) and returns null, plus ejbPostCreate(java.lang.Integer
				// key).
				if (key != null) {
					pkType = key.getType();
					tag.append(" primkey-field=\"").append(key.getName()).append('"');
					create = " ejbCreate(" + pkType + " key) throws javax.ejb.CreateException {\n\tset" + capitalize(key.getName())
						+ "(key);\n\treturn null;\n}\n";
					postCreate = "public void ejbPostCreate(" + pkType + " key) {\n}\n";
				}
				tag.append(" cmp-version=\"2.x\" schema=\"").append(fCMPPage.getSchemaName())
					.append("\"\n * @ejb.persistence table-name=\"").append(fCMPPage.getTableName()).append("\"\n");
				// The JOnAS mapping line is written only when a data source name was entered; it
				// reuses the table name.
				if (fCMPPage.getdataSourceName().length() > 0)
					tag.append(" * @jonas.jdbc-mapping jndi-name=\"").append(fCMPPage.getdataSourceName())
						.append("\" jdbc-table-name=\"").append(fCMPPage.getTableName()).append("\"\n");
				// Each field adds an abstract getter, tagged with its column, its SQL type,
				// pk-field when it is a key, and interface-method. It also adds an abstract
				// setter, which gets the interface-method tag only for non-key fields. For a field
				// "balance" this gives getBalance() and setBalance(type balance).
				for (Iterator it = fCMPPage.getFields().iterator(); it.hasNext();) {
					FieldDescriptor field = (FieldDescriptor) it.next();
					String accessor = capitalize(field.getName());
					methods.add("/**\n * @ejb.persistence column-name=\"" + field.getDbColumn() + "\" sql-type=\"" + field.getDbType()
						+ "\"\n" + (field.isKey() ? " * @ejb.pk-field\n" : "") + " * @ejb.interface-method\n */\npublic abstract "
						+ field.getType() + " get" + accessor + "();\n");
					methods.add((field.isKey() ? "" : "/**\n * @ejb.interface-method\n */\n") + "public abstract void set" + accessor
						+ "(" + field.getType() + " " + field.getName() + ");\n");
				}
			}
			// The create methods come after the CMP accessors, because methods are created in list
			// order.
			methods.add("/**\n * @ejb.create-method\n */\npublic " + pkType + create);
			methods.add(postCreate);
			methods.add("public void ejbActivate() {\n}\n");
			methods.add("public void ejbPassivate() {\n}\n");
			methods.add("public void ejbLoad() {\n}\n");
			methods.add("public void ejbStore() {\n}\n");
			methods.add("public void setEntityContext(javax.ejb.EntityContext context) {\n}\n");
			methods.add("public void unsetEntityContext() {\n}\n");
		}
		// Every kind gets ejbRemove as its last method.
		methods.add("public void ejbRemove() {\n}\n");
		// This closes the class comment, which now ends with a newline.
		tag.append(" */\n");

		// The class must exist before methods can be added to the returned IType.
		fPage.createType(monitor);
		IType type = fPage.getCreatedType();
		for (Iterator it = methods.iterator(); it.hasNext();)
			type.createMethod((String) it.next(), null, false, null);
		// the class tag replaces the type's comment, if it has one
		ISourceRange doc = type.getJavadocRange();
		IBuffer buffer = type.getCompilationUnit().getBuffer();
		// When an existing Javadoc range is replaced, the tag's last newline is dropped, since the
		// old comment was already followed by its own line break. With no Javadoc, the whole tag
		// is inserted at the start of the type's source range, so the declaration moves below it.
		if (doc != null)
			buffer.replace(doc.getOffset(), doc.getLength(), tag.substring(0, tag.length() - 1));
		else
			buffer.replace(type.getSourceRange().getOffset(), 0, tag.toString());
		// The second argument forces the save, writing the buffer to the file.
		type.getCompilationUnit().save(monitor, true);
	}

	/**
	 * The name must be non-empty, because charAt(0) throws on an empty string. For example,
	 * "balance" becomes "Balance".
	 */
	private static String capitalize(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * The created file is opened only when the base class reports success.
	 */
	public boolean performFinish() {
		boolean res = super.performFinish();
		if (res)
			openResource((IFile) fPage.getModifiedResource());
		return res;
	}

	public IJavaElement getCreatedElement() {
		return fPage.getCreatedType();
	}
}
