package com.brarario.jdt.xml;

import com.brarario.jdt.j2ee.J2EEPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * A class that holds all the definition data of a server
 */

public class ServerDefinition implements IPropertySource {

	ServerAdminTool adminTool;

	public ServerDefinition() {
		super();
		adminTool = new ServerAdminTool(this);
	}
	
	public void addServerClasspath(ClasspathItem item) {
		this.getServerClassPath().add(item);
	}
	
	public void addClientClasspath(ClasspathItem item) 	{
		this.getClientClassPath().add(item);
	}
	
	public void addProjectClasspath(ClasspathItem item) {
		this.getProjectClassPath().add(item);
	}
	
	/**
	 * Method getClientClassPath.
	 * @return ArrayList
	 */
	public ArrayList getClientClassPath() {
		return clientClassPath;
	}

	/**
	 * Method getProjectClassPath.
	 * @return ArrayList
	 */
	public ArrayList getProjectClassPath() {
		return projectClassPath;
	}

	/**
	 * Returns the earModulesDeployDirectory.
	 * @return String
	 */
	public String getEarModulesDeployDirectory() {
		return earModulesDeployDirectory;
	}

	/**
	 * Returns the ejbModulesDeployDirectory.
	 * @return String
	 */
	public String getEjbModulesDeployDirectory() {
		return ejbModulesDeployDirectory;
	}

	/**
	 * Method getProperties.
	 * @return ArrayList
	 */
	public ArrayList getProperties() {
		return properties;
	}

	/**
	 * Return the name of the classPath enviroment variable. '<code>null</code>' will be returned if
	 * the name has not been declared using the property named '<code>classPathVariableName</code>'.
	 * @return String
	 */
	public String getClasspathVariableName() {
		ServerDefinitionProperty classPathVariable = this.getPropertyNamed("classPathVariableName");
		
		if (classPathVariable != null) {
			// This returns the property's value, not its id. The same holds for the other variable
			// getters below.
			return classPathVariable.getDefaultValue();
		}
		else {
			return null;
		}	
	}
	
	/**
	 * Return the value of the classPath enviroment variable. '<code>null</code>' will be returned if
	 * the name has not been declared using the property named '<code>classPath</code>'.
	 * @return String
	 */
	public String getClasspathVariable() {
		ServerDefinitionProperty classPathVariable = this.getPropertyNamed("classPath");
		
		if (classPathVariable != null) {
			return classPathVariable.getDefaultValue();
		}
		else {
			return null;
		}	
	}
	
	/**
	 * Return the name of the jonasBase variable for supported servers. '<code>null</code>' will be returned if
	 * the name has not been declared using the property with the id of '<code>jonasBaseVariableName</code>'.
	 * @return String
	 */
	public String getJonasBaseVariableName() {
		ServerDefinitionProperty jonasBaseVariableName = this.getPropertyNamed("jonasBaseVariableName");
		
		if (jonasBaseVariableName != null) {
			return jonasBaseVariableName.getDefaultValue();
		}
		else {
			return null;
		}	
	}
	
	/**
	 * Return the value of the jonasBase variable for supported servers. '<code>null</code>' will be returned if
	 * the name has not been declared using the property with the id of '<code>jonasBase</code>'.
	 * @return String
	 */
	public String getJonasBaseVariable() {

		// This is a definition which can possible be developer generated
		if (getPropertyValue("develMode") != null && getPropertyValue("develMode").equals("true")) {
			// Developer mode keeps a per-definition base under the plugin state location, named
			// after the definition with spaces removed; for example, "JOnAS 4" becomes "JOnAS4".
			// While that directory does not exist and develConfigTemplate names a directory,
			// jonasBase is repointed at it. This getter can therefore change a property and,
			// through setPropertyValue, update the server definition manager. The directory itself
			// is not created here.
			File jBaseLocation = J2EEPlugin.getDefault().getStateLocation().append(this.getName().replaceAll(" ", "")).toFile();
			
			// Check to see if the the JONAS base has not been created yet
			if (!jBaseLocation.isDirectory()) {
				String developerTemplate = (String)getPropertyValue("develConfigTemplate");
				
				// Are we dealing with a valid developer template???
				if (developerTemplate != null && new File(developerTemplate).isDirectory()) {
					// The JONAS base does not exist, point the property at its location
					if (getPropertyNamed("jonasBase") != null) {
						setPropertyValue("jonasBase", jBaseLocation.toString());
					}
				}
			}
		
		}
		// This reads jonasBase after any repointing above, so in developer mode it may return the
		// state location path.
		ServerDefinitionProperty jonasBaseVariable = this.getPropertyNamed("jonasBase");
		
		if (jonasBaseVariable != null) {
			return jonasBaseVariable.getDefaultValue();
		}
		else {
			return null;
		}	
		
	}
	
	/**
	 * Get the property whose id is <code>variableName</code>, or <code>null</code> if there is none
	 * @param variableName
	 */
	public ServerDefinitionProperty getPropertyNamed(String variableName) {
		
		// Returns the first property whose id equals variableName, which must not be null. Entries
		// with a null id are never matched.
		Iterator iter = this.getProperties().iterator();
		while ( iter.hasNext() ) {
			ServerDefinitionProperty nextProperty = (ServerDefinitionProperty)iter.next();
			if ( variableName.equals(nextProperty.getId())) {
				return nextProperty;
			}
		}
		
		return null;
	}
	
	/**
	 * Method getServerClassPath.
	 * @return ArrayList
	 */
	public ArrayList getServerClassPath() {
		return serverClassPath;
	}

	/**
	 * Returns the startClass.
	 * @return String
	 */
	public String getStartClass() {
		return startClass;
	}

	/**
	 * Returns the startProgramArguments.
	 * @return String
	 */
	public String getStartProgramArguments() {
		return startProgramArguments;
	}

	/**
	 * Returns the startVmParameters.
	 * @return String
	 */
	public String getStartVmParameters() {
		return startVmParameters;
	}

	/**
	 * Returns the stopClass.
	 * @return String
	 */
	public String getStopClass() {
		return stopClass;
	}

	/**
	 * Returns the stopProgramArguments.
	 * @return String
	 */
	public String getStopProgramArguments() {
		return stopProgramArguments;
	}

	/**
	 * Returns the stopVmParameters.
	 * @return String
	 */
	public String getStopVmParameters() {
		return stopVmParameters;
	}

	/**
	 * Returns the webModulesDeployDirectory.
	 * @return String
	 */
	public String getWebModulesDeployDirectory() {
		return webModulesDeployDirectory;
	}

	/**
	 * Sets the clientClassPath.
	 * @param clientClassPath The clientClassPath to set
	 */
	public void setClientClassPath(ArrayList clientClassPath) {
		this.clientClassPath = clientClassPath;
	}

	/**
	 * Sets the earModulesDeployDirectory.
	 * @param earModulesDeployDirectory The earModulesDeployDirectory to set
	 */
	public void setEarModulesDeployDirectory(
		String earModulesDeployDirectory) {
		this.earModulesDeployDirectory = earModulesDeployDirectory;
	}

	/**
	 * Sets the ejbModulesDeployDirectory.
	 * @param ejbModulesDeployDirectory The ejbModulesDeployDirectory to set
	 */
	public void setEjbModulesDeployDirectory(
		String ejbModulesDeployDirectory) {
		this.ejbModulesDeployDirectory = ejbModulesDeployDirectory;
	}

	/**
	 * Sets the properties.
	 * @param properties The properties to set
	 */
	public void setProperties(ArrayList properties) {
		this.properties = properties;
	}

	/**
	 * Sets the serverClassPath.
	 * @param serverClassPath The serverClassPath to set
	 */
	public void setServerClassPath(ArrayList serverClassPath) {
		this.serverClassPath = serverClassPath;
	}

	/**
	 * Sets the projectClassPath.
	 * @param projectClassPath The projectClassPath to set
	 */
	public void setProjectClassPath(ArrayList projectClassPath) {
		this.projectClassPath = projectClassPath;
	}

	/**
	 * Sets the startClass.
	 * @param startClass The startClass to set
	 */
	public void setStartClass(String startClass) {
		this.startClass = startClass;
	}

	/**
	 * Sets the startProgramArguments.
	 * @param startProgramArguments The startProgramArguments to set
	 */
	public void setStartProgramArguments(String startProgramArguments) {
		this.startProgramArguments = startProgramArguments;
	}

	/**
	 * Sets the startVmParameters.
	 * @param startVmParameters The startVmParameters to set
	 */
	public void setStartVmParameters(String startVmParameters) {
		this.startVmParameters = startVmParameters;
	}

	/**
	 * Sets the stopClass.
	 * @param stopClass The stopClass to set
	 */
	public void setStopClass(String stopClass) {
		this.stopClass = stopClass;
	}

	/**
	 * Sets the stopProgramArguments.
	 * @param stopProgramArguments The stopProgramArguments to set
	 */
	public void setStopProgramArguments(String stopProgramArguments) {
		this.stopProgramArguments = stopProgramArguments;
	}

	/**
	 * Sets the stopVmParameters.
	 * @param stopVmParameters The stopVmParameters to set
	 */
	public void setStopVmParameters(String stopVmParameters) {
		this.stopVmParameters = stopVmParameters;
	}

	/**
	 * Sets the webModulesDeployDirectory.
	 * @param webModulesDeployDirectory The webModulesDeployDirectory to set
	 */
	public void setWebModulesDeployDirectory(
		String webModulesDeployDirectory) {
		this.webModulesDeployDirectory = webModulesDeployDirectory;
	}

	/**
	 * Returns the earModules.
	 * @return boolean
	 */
	public boolean isEarModules() {
		return earModules;
	}

	/**
	 * Returns the ejbModules.
	 * @return boolean
	 */
	public boolean isEjbModules() {
		return ejbModules;
	}

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the webModules.
	 * @return boolean
	 */
	public boolean isWebModules() {
		return webModules;
	}

	/**
	 * Sets the earModules.
	 * @param earModules The earModules to set
	 */
	public void setEarModules(boolean earModules) {
		this.earModules = earModules;
	}

	/**
	 * Sets the ejbModules.
	 * @param ejbModules The ejbModules to set
	 */
	public void setEjbModules(boolean ejbModules) {
		this.ejbModules = ejbModules;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the webModules.
	 * @param webModules The webModules to set
	 */
	public void setWebModules(boolean webModules) {
		this.webModules = webModules;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Builds the serverDefinition element text in this order: attributes, each property's own
		// toString, the scalar settings, the three classpath lists and, if defined, the admin
		// tool. Values are not escaped, and null fields appear as "null".
		String result;
		
		// Definition preambule
		result = "\n<serverDefinition \n\t name=\"" + this.getName() + "\"";
		result = result + "\n\t ejbModules=\"" + this.isEjbModules() + "\"";
		result = result + "\n\t webModules=\"" + this.isWebModules() + "\"";
		result = result + "\n\t earModules=\"" + this.isEarModules() + "\">";
		
		// Property definitions
		Iterator iter = this.getProperties().iterator();
		while ( iter.hasNext() ) {
			result = result + iter.next().toString();
		}
		
		// Server definitions
		result = result + "\n<serverHome>" + this.getServerHome() + "</serverHome>";
		result = result + "\n<webModulesDeployDirectory>" +this.getWebModulesDeployDirectory() +"</webModulesDeployDirectory>";
		result = result + "\n<ejbModulesDeployDirectory>" +this.getEjbModulesDeployDirectory() +"</ejbModulesDeployDirectory>";
		result = result + "\n<earModulesDeployDirectory>" +this.getEarModulesDeployDirectory() +"</earModulesDeployDirectory>";
		result = result + "\n<jndiInitialContextFactory>" + this.getJndiInitialContextFactory() + "</jndiInitialContextFactory>";
		result = result + "\n<jndiProviderUrl>" + this.getJndiProviderUrl() + "</jndiProviderUrl>";
		result = result + "\n<startClass>" + this.getStartClass() + "</startClass>";
		result = result + "\n<startWorkingDirectory>" + this.getStartWorkingDirectory() + "</startWorkingDirectory>";
		result = result + "\n<startVmParameters>" + this.getStartVmParameters() + "</startVmParameters>";
		result = result + "\n<startProgramArguments>" + this.getStartProgramArguments() + "</startProgramArguments>";
		result = result + "\n<stopClass>" + this.getStopClass() + "</stopClass>";
		result = result + "\n<stopWorkingDirectory>" + this.getStopWorkingDirectory() + "</stopWorkingDirectory>";
		result = result + "\n<stopVmParameters>" + this.getStopVmParameters() + "</stopVmParameters>";
		result = result + "\n<stopProgramArguments>" + this.getStopProgramArguments() + "</stopProgramArguments>";
		
		// Server classpath definitions
		result = result + "\n<serverClassPath>";
		iter = this.getServerClassPath().iterator();
		while ( iter.hasNext() ) {
			result = result + "\n\t" + iter.next().toString();
		}
		result = result + "\n</serverClassPath>";
		
		// Client classpath definitions
		result = result + "\n<clientClassPath>";
		iter = this.getClientClassPath().iterator();
		while ( iter.hasNext() ) {
			result = result + "\n\t" + iter.next().toString();
		}
		result = result + "\n</clientClassPath>";
		
		result = result + "\n<projectClassPath>";
		iter = this.getProjectClassPath().iterator();
		
		// Project Class Path
		while ( iter.hasNext() ) {
			result = result + "\n\t" + iter.next().toString();
		}
		result = result + "\n</projectClassPath>";
		
		// Append the admin tool definition
		if (this.getAdminTool().isDefined()) {
			result = result + this.getAdminTool().toString();
		}
		
		result = result + "\n</serverDefinition>";
		
		return result;
	}

	/**
	 * Gets the startWorkingDirectory.
	 * @return Returns a String
	 */
	public String getStartWorkingDirectory() {
		return startWorkingDirectory;
	}

	/**
	 * Gets the stopWorkingDirectory.
	 * @return Returns a String
	 */
	public String getStopWorkingDirectory() {
		return stopWorkingDirectory;
	}

	/**
	 * Sets the startWorkingDirectory.
	 * @param startWorkingDirectory The startWorkingDirectory to set
	 */
	public void setStartWorkingDirectory(String startWorkingDirectory) {
		this.startWorkingDirectory = startWorkingDirectory;
	}

	/**
	 * Sets the stopWorkingDirectory.
	 * @param stopWorkingDirectory The stopWorkingDirectory to set
	 */
	public void setStopWorkingDirectory(String stopWorkingDirectory) {
		this.stopWorkingDirectory = stopWorkingDirectory;
	}

	/**
	 * Gets the jndiInitialContextFactory.
	 * @return Returns a String
	 */
	public String getJndiInitialContextFactory() {
		return jndiInitialContextFactory;
	}

	/**
	 * Gets the jndiProviderUrl.
	 * @return Returns a String
	 */
	public String getJndiProviderUrl() {
		return jndiProviderUrl;
	}

	/**
	 * Sets the jndiInitialContextFactory.
	 * @param jndiInitialContextFactory The jndiInitialContextFactory to set
	 */
	public void setJndiInitialContextFactory(
		String jndiInitialContextFactory) {
		this.jndiInitialContextFactory = jndiInitialContextFactory;
	}

	/**
	 * Sets the jndiProviderUrl.
	 * @param jndiProviderUrl The jndiProviderUrl to set
	 */
	public void setJndiProviderUrl(String jndiProviderUrl) {
		this.jndiProviderUrl = jndiProviderUrl;
	}
	
	/**
	 * Returns the _definitionFile.
	 * @return File
	 */

	public File getDefinitionFile() {
		return _definitionFile;
	}
	
	/**
	 * Sets the _definitionFile.
	 * @param _definitionFile The _definitionFile to set
	 */
	public void setDefinitionFile(File _definitionFile) {
		this._definitionFile = _definitionFile;
	}
	
	/**
	 * Will resolve a string using the IJavaProject as the base
	 * of the properties.
	 * 
	 * @param propertyString
	 * @param javaProject
	 */
	public String resolveProperties(
		String propertyString,
		IJavaProject javaProject) {
			
			IVMInstall vmInstall = null;
			
			// Try to extract the VM install from the project
			try {
				vmInstall = JavaRuntime.getVMInstall(javaProject);
			}
			catch (CoreException ex) {
				// A CoreException is logged and treated like a project with no VM install, so the
				// default install is used below.
				J2EEPlugin.log(ex);
			}
			
			// Fall back to the default VM install
			if (vmInstall == null) {
				vmInstall = JavaRuntime.getDefaultVMInstall();
			}
			
			return resolveProperties(propertyString, vmInstall);
		}
	
	
	/**
	 * Will resolve a string using the default Java base
	 * of the properties.
	 * 
	 * @param propertyString
	 */
	public String resolveProperties(String propertyString) {
		
		return resolveProperties(propertyString, JavaRuntime.getDefaultVMInstall());
	
	}
	
	/**
	 * Resolves a string with the specified variables or properties
	 * @param propertyString
	 * @param vmInstall
	 * @return String
	 */
	private String resolveProperties(String propertyString, IVMInstall vmInstall) {
		// Create a cache of the properties so that we can optimize
		// the parameter variable resolution!!!
		HashMap cachedProperties = new HashMap(getProperties().size());
		
		// The cache maps each property id to its default value. With duplicate ids the last one
		// wins here, whereas getPropertyNamed returns the first.
		Iterator iter = getProperties().iterator();
		while (iter.hasNext()) {
			ServerDefinitionProperty dProperty = (ServerDefinitionProperty)iter.next();
			
			// Set the name of the variable
			cachedProperties.put(dProperty.getId(), dProperty.getDefaultValue());
	
		}

		// Use our best approach to retrieve the JRE path
		try {		
			// The JRE path comes from the given VM install
			cachedProperties.put("jrePath", vmInstall.getInstallLocation().getCanonicalPath().replace('\\','/'));
		}
		catch (IOException ex) {
			// If the install location cannot be canonicalised, jrePath keeps whatever a property
			// of that id supplied. Otherwise the VM's path overrides any such property, with
			// backslashes turned into forward slashes.
			J2EEPlugin.log(ex);
		}

		// Pass-through markers are turned into "${" only after all substitution is done. So
		// "%{HOME}/lib" leaves as the literal "${HOME}/lib" rather than being resolved here.
		return fixPassthroughProperties(resolvePropertiesFromCache(propertyString, cachedProperties));

	}
	
	/**
	 * Fix any passthrough property values - %{}
	 * @param propertyString
	 */
	private String fixPassthroughProperties(String propertyString) {
		
		String fixedPropertyVal = propertyString;
		
		// Is there a property is the string???
		if (isPassPropertyLeft(fixedPropertyVal)) {
			// fixParam rewrites only the first "%{", so this recursion runs once per marker. For
			// example, "a%{b}%{c}" takes two passes to become "a${b}${c}".
			fixedPropertyVal = fixPassthroughProperties(fixParam(fixedPropertyVal));
		}
		return fixedPropertyVal;
	}
	
	/**
	 * Resolve the properties using the property cache
	 * @param propertyString
	 * @param cachedProperties
	 */
	private String resolvePropertiesFromCache(String propertyString, HashMap cachedProperties) {

		String resolvedPropertyVal = propertyString;

		// Is there a property is the string???
		if (isPropertyLeft(resolvedPropertyVal)) {
			// This recurses once per "${" marker. A substituted value that itself contains "${" is
			// expanded by a later pass, so a value may refer to other properties.
			resolvedPropertyVal = resolvePropertiesFromCache(resolveProperty(resolvedPropertyVal, cachedProperties), cachedProperties);
		}
		return resolvedPropertyVal;
	}
	
	/**
	 * Returns true if there is any properties ( ${PROPERTY_NAME} ) left in
	 * this string; otherwise false.
	 * 
	 * @param propertyString
	 */
	private boolean isPropertyLeft(String propertyString) {

		// Only the opening marker is checked. A "${" without a closing "}" still counts, and
		// resolveProperty then throws.
		if(propertyString.indexOf("${")  >=0 ) {

			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns true if there is any passthrough properties ( %{PROPERTY_NAME} ) left in
	 * this string; otherwise false.
	 * 
	 * @param propertyString
	 */
	private boolean isPassPropertyLeft(String propertyString) {

		if(propertyString.indexOf("%{")  >=0 ) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Will replace the propertyString with all the variables replaced with the cached property
	 * values
	 * 
	 * @param propertyString
	 * @param cachedProperties
	 */
	private String resolveProperty(String propertyString, HashMap cachedProperties) {
		 
		// A "}" must follow the first "${". Otherwise indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String adjString = propertyString;
		
		String propertyName;
		String firstStr;
		String secondStr;
		
		// Find the next property indicator if any
		int nextPropIndicatorIdx = adjString.indexOf("${");
		
		// Get the first substring of the param string up to the
		// next property indicator
		firstStr = adjString.substring(0,nextPropIndicatorIdx);
		
		//	Get the property name
		int nextEndIndicatorIdx = adjString.indexOf("}", nextPropIndicatorIdx);
		// Worked example: for "${a}/bin" the marker is at 0 and the first "}" after it is at 3, so
		// the name is "a", the prefix is "" and the tail is "/bin". With a mapped to "x", the
		// result is "x/bin". Each call replaces only the first marker.
		propertyName = adjString.substring(nextPropIndicatorIdx + 2, nextEndIndicatorIdx);
		
		// Get the second substring from just after the next end indicator
		secondStr = adjString.substring(nextEndIndicatorIdx + 1);
		
		// A name missing from the cache gives null, which concatenation writes as the text "null".
		// That text holds no marker, so resolution still ends.
		adjString = firstStr + cachedProperties.get(propertyName) + secondStr;
		
		return adjString;
	}
	
	/**
	 * Will replace the parameter variable %{ with ${ in the string
	 * @param paramStr
	 */
	private String fixParam(String paramStr) {
		
		String adjustedStr = paramStr;
		
		int paramPropIndex = adjustedStr.indexOf("%{");
		// For "a%{b}" the marker is at 1, which gives "a" and "b}", joined as "a${b}". Only the
		// opening marker changes; the closing brace is kept.
		String str1 = adjustedStr.substring(0, paramPropIndex);
		String str2 = adjustedStr.substring(paramPropIndex+2);
		
		adjustedStr = str1 + "${" +str2;
		
		return adjustedStr;
	}

	/**
	 * Returns the serverHome.
	 * @return String
	 */
	public String getServerHome() {
		return serverHome;
	}

	/**
	 * Sets the serverHome.
	 * @param serverHome The serverHome to set
	 */
	public void setServerHome(String serverHome) {
		this.serverHome = serverHome;
	}
	
	/**
	 * Returns the adminTool.
	 * @return ServerAdminTool
	 */
	public ServerAdminTool getAdminTool() {
		return adminTool;
	}

	/**
	 * Sets the adminTool.
	 * @param adminTool The adminTool to set
	 */
	public void setAdminTool(ServerAdminTool adminTool) {
		this.adminTool = adminTool;
	}
	
	/*
	 * GUI Related Methods
	 * (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}
	
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The descriptor list is built once and cached. Later changes to the module flags or to
		// the properties list are not reflected in it.
		if (fDescriptors == null) {
			fDescriptors = new ArrayList();

			fDescriptors.add(new PropertyDescriptor("targeted_server_name", "Name"));
			fDescriptors.add(new PropertyDescriptor("definition_file", "Definition file"));
			fDescriptors.add(new PropertyDescriptor("start_class", "Start class"));
			fDescriptors.add(new PropertyDescriptor("stop_class", "Stop class"));
			fDescriptors.add(new PropertyDescriptor("start_VM_arguments", "Start VM arguments"));
			fDescriptors.add(new PropertyDescriptor("server_home", "Server home"));
			fDescriptors.add(new PropertyDescriptor("stop_vm_arguments", "Stop VM arguments"));
			fDescriptors.add(new PropertyDescriptor("start_program_arguments", "Start program arguments"));
			fDescriptors.add(new PropertyDescriptor("stop_program_arguments", "Stop program arguments"));
			fDescriptors.add(new PropertyDescriptor("jndi_initial_context_factory", "JNDI Initial context factory"));
			fDescriptors.add(new PropertyDescriptor("jndi_url", "JNDI Provider URL"));
			fDescriptors.add(new PropertyDescriptor("start_working_dir", "Start working directory"));
			fDescriptors.add(new PropertyDescriptor("stop_working_dir", "Stop working directory"));
			
			if (isWebModules()) {
				fDescriptors.add(new PropertyDescriptor("war_deploy_dir", "Web module deployment directory"));
			}
			if (isEjbModules()) {
				fDescriptors.add(new PropertyDescriptor("ejb_deploy_dir", "EJB module deployment directory"));
			}
			if (isEarModules()) {
				fDescriptors.add(new PropertyDescriptor("ear_deploy_dir", "EAR module deployment directroy"));
			}
			
			// Categories are assigned before the definition properties are appended, so only the
			// fixed entries above fall under "Derived server properties".
			for (int i= 0; i < fDescriptors.size(); i++) {
				((PropertyDescriptor) fDescriptors.get(i)).setCategory("Derived server properties");
			}
			
			for (int i = 0; i < properties.size(); i++) {
				ServerDefinitionProperty prop = (ServerDefinitionProperty)properties.get(i);
				
				// Definition properties use TextPropertyDescriptor so they can be edited in the
				// property sheet. The derived entries above use plain PropertyDescriptor, which
				// offers no editor.
				PropertyDescriptor desc = new TextPropertyDescriptor(prop.getId(), (prop.getLabel() + "(" + prop.getId() + ")"));
				desc.setCategory("Server definition properties");
				
				fDescriptors.add(desc);
			}
			
		}
		
		IPropertyDescriptor[] result= new IPropertyDescriptor[fDescriptors.size()];
		fDescriptors.toArray(result);
		return result;
	}
	
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
	 */
	public Object getPropertyValue(Object id) {
		
		// Derived values holding paths, arguments or the JNDI URL are resolved against the default
		// VM install. The name, the start and stop classes and the JNDI factory are returned as
		// stored. Any other id falls through to the definition property with that id. The id must
		// not be null.
		if (id.equals("targeted_server_name")) {
			return name;
		} else if (id.equals("definition_file")) {
			// The definition file must be set before this id is queried.
			return _definitionFile.getPath();
		} else if (id.equals("start_class")) {
			return getStartClass();
		} else if (id.equals("stop_class")) {
			return getStopClass();
		} else if (id.equals("start_VM_arguments")) {
			return resolveProperties(getStartVmParameters());
		} else if (id.equals("server_home")) {
			return resolveProperties(getServerHome());
		} else if (id.equals("stop_vm_arguments")) {
			return resolveProperties(getStopVmParameters());
		} else if (id.equals("start_program_arguments")) {
			return resolveProperties(getStartProgramArguments());
		} else if (id.equals("stop_program_arguments")) {
			return resolveProperties(getStopProgramArguments());
		} else if (id.equals("jndi_initial_context_factory")) {
			return getJndiInitialContextFactory();
		} else if (id.equals("jndi_url")) {
			return resolveProperties(getJndiProviderUrl());
		} else if (id.equals("start_working_dir")) {
			return resolveProperties(getStartWorkingDirectory());
		} else if (id.equals("stop_working_dir")) {			
			return resolveProperties(getStopWorkingDirectory());
		} else if (id.equals("ear_deploy_dir")) {
			return resolveProperties(getEarModulesDeployDirectory());
		} else if (id.equals("ejb_deploy_dir")) {
			return resolveProperties(getEjbModulesDeployDirectory());
		} else if (id.equals("war_deploy_dir")) {
			return resolveProperties(getWebModulesDeployDirectory());
		} else {
			ServerDefinitionProperty prop = getPropertyNamed((String)id);
			if (prop != null) {
				return prop.getDefaultValue();
			} else {
				return null;
			}
		}
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object id) {
		// This always returns false, so no value is ever reported as changed from a default.
		return false;
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		
		// Only ids of definition properties can be set. For any other id, including derived ones
		// such as start_class, prop is null, indexOf finds no entry and nothing changes. The value
		// must be a String.
		ServerDefinitionProperty prop = getPropertyNamed((String)id);
		int pos = getProperties().indexOf(prop);
		
		// Found the property in the list
		if (pos >= 0) {
			// Let's set the property value
			prop.setDefaultValue((String)value);
			
			// Put it back into the list
			getProperties().set(pos, prop);
			
			// Finally update the server definition in the manager
			J2EEPlugin.getDefault().getServerDefinitionManager().update(this);
		}
		
	}
	
	/**
	 * The data holders for the properties of the server
	 */
	private List fDescriptors;

	private File _definitionFile;
	private String name;
	private boolean webModules;
	private boolean ejbModules;
	private boolean earModules;
	/**
	 * The lists start empty so the add methods work on a new definition. The setters replace the
	 * reference, so passing null to them makes the add methods and toString throw.
	 */
	private ArrayList properties = new ArrayList();
	private ArrayList serverClassPath = new ArrayList();
	private ArrayList clientClassPath = new ArrayList();
	private ArrayList projectClassPath = new ArrayList();
	private String webModulesDeployDirectory;
	private String ejbModulesDeployDirectory;
	private String earModulesDeployDirectory;
	private String jndiInitialContextFactory;
	private String jndiProviderUrl;
	private String startClass;
	private String startWorkingDirectory;
	private String startVmParameters;
	private String startProgramArguments;
	private String stopClass;
	private String stopWorkingDirectory;
	private String stopVmParameters;
	private String stopProgramArguments;
	private String serverHome;

}
