package garrilor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
* Standard class to handle the XML file parsing for the garrilor program
*/
public class myHandler extends DefaultHandler
{
	public final static String SHORT_COPYRIGHT_STRING="(c) Copyright IBM Corporation 2005, 2008";
	/** SCCSID strings are used for program identification */
	public static final String  SCCSID =
		"@(#) MQMBID sn=p750-002-131001_DE su=_FswqMCqGEeOZ3ui-rZDONA pn=com.ibm.mq.tools.ras/src/garrilor/myHandler.java";
	public final static String LONG_COPYRIGHT_STRING="Licensed Materials - Property of IBM 63H9336 (c) Copyright IBM Corp. 2005, 2008. All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	private static final String PLATFORM="platform";
	private static final String SECTION="section";


	// MQRAS Specific instructions etc.
	private static final String FILES="files";
	private static final String FILE="file";
	private static final String COMMANDS="commands";
	private static final String COMMAND="command";
	private static final String BODY="body";

	private static final int S_START  = 0;  //0 - At Start - expecting <body>
	private static final int S_READY  = 1;  //1 - main body - expecting <commands> or <files>
	private static final int S_COMMAND= 2;  //2 - in commands section
	private static final int S_FILE   = 3;  //3 - in files section
	private static final int S_ENDING =-3;  //-3 - at end of body expecting </body>
	private static final int S_ENDED  =-2;  //-2 - at end of body Items
	private static final int S_ERROR  =-1;  //-1 - error anywhere

	private boolean platformOk=false;
	private boolean sectionOk=true;
	private String  sectionN="";
	private boolean demoMode=false;
	private ZipFolder zip_folder=null;
	private ZipFile zip_file=null;
	private Registry reg=null;
	private CommandProcessor cp=null;
	private MQStringSubstitution mqSub=null;
	CommandLineArguments clp;
	private int State;
	private Logger logger=null;
	private String tag=null;  //used to record the XML tag for processing

	//variable used to store the actual sections used
	private StringBuilder sectionsUsed=null;


	/**
	 * Constructor allowing usage of the application instructions found
	 * in the XML file
	 * @param zf: Our output folder
	 * @param r : Our Registry class
	 * @param zipf: Our ZipFile class
	 * @param commandLineArguments : CommandLineArguments for accessing command-line parameters
	 * @param p_logger: Our Logger class
	 */
	public myHandler(ZipFolder zf, Registry r, ZipFile zipf, CommandLineArguments commandLineArguments, Logger p_logger)
	{
		super();
		platformOk=false;
		logger=p_logger;
		zip_folder=zf;
		zip_file=zipf;
		reg=r;
		clp=commandLineArguments;
		demoMode=clp.getDemoMode();
		mqSub=new MQStringSubstitution(reg);
		//create our processor for execution of command line instructions
		cp=new CommandProcessor(zf,r.isDemoMode(),Registry.OS_NAME, logger);

		sectionsUsed=new StringBuilder();

		// State starts as S_ERROR so that any SAX callback arriving before startDocument fails the
		// state checks instead of being treated as a fresh document.
		State=S_ERROR;
	}

	/**
	 * Support routine to add a comma separated section entry to the used list
	 *
	 * @param sectionName
	 */

	private void addUsedSectionNameToBuilder(String sectionName){
		String nameToAppend;
		if(sectionsUsed.length()==0) {
			nameToAppend=sectionName;
		}
		else{
			nameToAppend=","+sectionName;
		}
		sectionsUsed.append(nameToAppend);
	}
	public void processingInstruction(String target, String data)
	throws SAXException
	{
		logger.log("processingInstruction(" +target+
						"," + data+")",true);
	}

	public void startDocument()
	throws SAXException
	{
		State=S_START;
	}

	public void endDocument()
	 throws SAXException {
		 // Only a </body> close moves State to S_ENDING, so a document that ends without a closed
		 // body, or with a <files> or <commands> section still open, is rejected here.
		 if(S_ENDING!=State){
			 throw new SAXException("ERROR: unexpected end of document tag");
		}

		 //check if sections were requested but not actually located
		 if(clp.getSection().length()>0){
			// check for sections that have not been used
			CommaSeparatedList sectionsUsedList=new CommaSeparatedList(sectionsUsed.toString());
			CommaSeparatedList namedSections=new CommaSeparatedList(clp.getSection());
			Iterator<String> it = namedSections.iterator();
			while(it.hasNext()){
				String nextNamedSection=it.next();
				// "all" and "nodefault" are selection keywords rather than section names, so they
				// are never reported as missing sections.
				if(!nextNamedSection.equals("all")&&
				   !nextNamedSection.equals("nodefault")){
					if(!sectionsUsedList.listContains(nextNamedSection)){
						logger.log("WARNING: A named section was not found: "+nextNamedSection,true);
					}
				}
			}

		 }
		 State=S_ENDED;
	}

	// start of an XML element
	public void startElement(String namespaceURI,
				String localName,
				String qName,
				Attributes atts)
	throws SAXException
	{
		// Build the full tag for debug
		int i;

		tag="<"+qName+" ";
		for(i=0;i<atts.getLength();i++)
		{
			String name=atts.getQName(i);
			String value=atts.getValue(i);
			tag=tag+name+"=\""+value+"\" ";
		}
		tag=tag+"/>";

		if(0==qName.compareToIgnoreCase(BODY))
		{
			if(S_START!=State){
				throw new SAXException("ERROR: unexpected <BODY> tag");
			}
			State=S_READY;
		}
		else if(0==qName.compareToIgnoreCase(COMMANDS))
		{
			if(S_READY!=State){
				throw new SAXException("ERROR: unexpected <COMMANDS> tag"+
						" state = "+State);
			}
			State=S_COMMAND;
			startCommands(atts);
		}
		else if(0==qName.compareToIgnoreCase(COMMAND))
		{
			startCommand(atts);
		}
		else if(0==qName.compareToIgnoreCase(FILES))
		{
			if(S_READY!=State){
				throw new SAXException("ERROR: unexpected <FILES> tag"+
						" state = "+State);
			}
			State=S_FILE;
			startFiles(atts);
		}
		else if(0==qName.compareToIgnoreCase(FILE))
		{
			startFile(atts);
		}

		else
		{
			logger.log("Error unknown XML tag: <"+qName+">");
		}
	}

	//-----------------------------
	private void startFiles(Attributes atts)
	throws SAXException
	{
		int i;
		String name=null;
		String value=null;
		String attrs=" - ";

		String attribute;
		String usedSection=null;
		logger.log("Found <Files> section");

		//added for processing of sections defaults
		//returns true if the default section should be processed
		sectionOk=clp.processDefaultSections();
		// platformOk stays false for a section without a platform attribute.
		platformOk=false;

		for(i=0;i<atts.getLength();i++)
		{
			name=atts.getQName(i);
			value=atts.getValue(i);
			attribute=(name+"("+value+"); ");
			attrs=attrs+attribute;

			//Check for platform attribute
			if(0==name.compareToIgnoreCase(PLATFORM))
			{
				CommaSeparatedList platformName=new CommaSeparatedList(value);
				//check if the platform attribute is correct for our execution
				platformOk = platformName.listContains(Registry.OS_NAME);
				logger.log("Found platform="+value+", matches="+platformOk);
			}
			else // Check for section attribute
				if(0==name.compareToIgnoreCase(SECTION))
			{
				// With a section attribute present and no section given on the command line,
				// sectionOk becomes false, so a named section is skipped unless it was explicitly
				// requested or all sections were asked for.
				if(!clp.processAllSections()){
					//the specified section name has been entered in the command-line
					String section=clp.getSection();
					CommaSeparatedList sectionName = new CommaSeparatedList(value);
					//check if we have entered a section
					if(section.length()>0)
					{
						// The whole command-line section string is passed to listContains, which
						// splits it on commas.
						sectionOk = sectionName.listContains(section);
					}
					else //no section has been entered on command-line
					{
						sectionOk=false;
					}
					logger.log("Found section="+value+", matches="+sectionOk);
					// The section is recorded as used, after all attributes are read, only when
					// the platform also matches, so a section that exists only for another
					// platform is still warned about in endDocument.
					if(sectionOk){
						usedSection=value;
					}
				}
				else{
					// we want all sections to be processed.
					sectionOk=true;
					logger.log("Found section="+value+", processing all sections");
				}
			}
			else
			{
				throw new SAXException("Error: unrecognised attribute '"+name+"' on "+
										"<files> tag line: " + attrs);
			}
		}
		if(platformOk && usedSection!=null){
			//here you know you need to process this section
			addUsedSectionNameToBuilder(usedSection);
		}

		return;
	}

	private void startFile(Attributes atts)
	throws SAXException
	{
		if(!platformOk || !sectionOk)
		{
			return;
		}

		int i;
		String name;
		String value;
		String attrs=" - ";

		String attribute;

		//Local defaults
		String c_path="";
		String c_detail="";
		String c_qm="";  //for non-mq based items, define as blank
		boolean c_e2a=false;
		boolean c_rec=false;

		for(i=0;i<atts.getLength();i++)
		{
			name=atts.getQName(i);
			value=atts.getValue(i);
			attribute=(name+"("+value+"); ");
			attrs=attrs+attribute;

			if(0==name.compareToIgnoreCase("path"))
			{
				c_path=value;
			}
			else if(0==name.compareToIgnoreCase("detail"))
			{
				c_detail=value;
			}
			else if(0==name.compareToIgnoreCase("qm"))
			{
				c_qm=value;
			}
			else if(0==name.compareToIgnoreCase("e2a"))
			{
				if(value.equalsIgnoreCase("yes")) c_e2a=true;
			}
			else if(name.equalsIgnoreCase("recursive"))
			{
				if(value.equalsIgnoreCase("yes")) c_rec=true;
			}
			else
			{
				throw new SAXException("Error: unrecognised attribute '"+name+"' on "+
										"< file> tag line: " + attrs);
			}
		}//end for

		//Select the qm list
		logger.log("","tag = "+tag,'V');
		logger.log("Processing file entry : "+attrs);

		// An empty qm attribute means the entry is not tied to a queue manager, so substitution
		// runs once with a null QM.
		if(c_qm.length()<=0)
		{
			//Just process a non-mq entry
			String path=mqSub.processLine(c_path,null);
			String detail=mqSub.processLine(c_detail,null);
			processFile(path,detail,c_rec,c_e2a);
			return;
		}

		ArrayList qms = new ArrayList();  //empty array if no QMs
		// "*" selects every queue manager returned by Registry; any other value is a
		// comma-separated list that is matched against the registry names, and names not found in
		// the registry are dropped.
		if(0==c_qm.compareToIgnoreCase("*"))
		{
			qms=reg.getQM_list();
		}
		else
		{logger.log("myHandler", "startFile for qm(s): " + c_qm);
			//Select from defined QMs in the list
			CommaSeparatedList qmList=new CommaSeparatedList(c_qm);
			ArrayList qmRegList=reg.getQM_list(); //all QMs found by Registry
			for(i=0;i<qmRegList.size();i++)
			{
				String qmName=((QM)qmRegList.get(i)).getName();
				if(qmList.listContains(qmName))
				{
					logger.log("myHandler", "Match found for: " + qmName);
					qms.add(qmRegList.get(i));
				}
			}
		}
		// The null check is there because getQM_list is assigned directly in the "*" case.
		if(qms == null || qms.size() <= 0) {
			logger.log("StartFile", "No QMs found that match " + c_qm);
			return;
		}

		//process all our files for all our selected queue managers
		Iterator it = qms.iterator();
		while(it.hasNext())
		{
			QM qm=(QM)it.next();
			String path=mqSub.processLine(c_path,qm);
			String detail=mqSub.processLine(c_detail,qm);
			processFile(path,detail,c_rec,c_e2a);
		}
	}//end startFile

	//---------------------------------------------------
	private void processFile(String path, String detail, boolean recursive, boolean ebc2asc)
	{
		String envVarPrefix="";
		String envVarSuffix="";

		//This is the list of environment variables to be searched for
		//  in any given file path
		String  [] envVarsW = {"APPDATA", "USERPROFILE"};
		String  [] envVarsU = {"HOME"};
        String []  envVars = null;
		//define our prefix for environment variables
		if (reg.isWindows()) {
			envVars = envVarsW;
			envVarPrefix = "%";
			envVarSuffix = "%";
		} else {
			envVars = envVarsU;
			// The Unix form has no suffix, so "$HOME" also matches the start of a longer name such
			// as "$HOMEDIR".
			envVarPrefix = "$";
		}

		// Each variable is replaced in turn. If a variable appears in the path but is not set, the
		// whole entry is skipped rather than copied from a literal path such as "%APPDATA%\x".
		for (int i=0; i<envVars.length; i++)
		{
			String replace = envVarPrefix+envVars[i]+envVarSuffix;
			String with = System.getenv(envVars[i]);
			String oldpath = path;
			boolean pathContainsEnvVars = path.indexOf(replace) != -1;
			if (with == null && pathContainsEnvVars)
			{
				logger.log("myHandler", "Failed to find: "+replace+" environment variable");
				logger.log("myHandler", "Skipping processing of: "+path);
				return;
			}

			if (pathContainsEnvVars)
			{
				// String.replace replaces every occurrence of the variable, for example
				// "$HOME/a:$HOME/b" with HOME=/u gives "/u/a:/u/b".
				path = path.replace(replace, with);
			}

			if (!path.equals(oldpath))
			{
				logger.log("myHandler", "Replaced env var " + replace + " with " + with + " in: " + oldpath);
				logger.log("myHandler", "Resulted in " + path);
			}
		}

		// A detail of "*" copies the directory contents; any other value names one file, so path
		// "/var/x" with detail "a.log" gives "/var/x" + separator + "a.log".
		if(0==detail.compareTo("*"))
		{
			//use the directory and process the whole file set
			File inFolder=new File(path);
			zip_file.addFiles(inFolder,!demoMode,true,recursive,ebc2asc);
		}
		else
		{
			//use the specified file
			File inFolder=new File(path);
			String from=inFolder.getPath()+File.separator+detail;
			try
			{
				// A failure copying one file is logged and does not stop parsing of the remaining
				// entries.
				zip_file.addFile(from,null,!demoMode,true,ebc2asc);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				logger.log("myHandler","Error: file copying has failed: "+e.getMessage());
			}
		}
		return;
	}

	//-----------------------------------
	private void startCommands(Attributes atts)
	throws SAXException
	{
		int i;
		String name;
		String value;
		String attribute;
		String attrs=" - ";
		String usedSection=null;

		logger.log("Found <Commands> section");

		// sectionN is cleared for each <commands> element; it is set only when a named section is
		// selected, and it then becomes a subfolder for redirected output and for args paths.
		sectionN="";

		//returns true if the default section should be processed
		sectionOk=clp.processDefaultSections();
		platformOk=false;
		for(i=0;i<atts.getLength();i++)
		{
			name=atts.getQName(i);
			value=atts.getValue(i);
			attribute=(name+"("+value+"); ");
			attrs=attrs+attribute;

			//Search for the platform attribute
			if(0==name.compareToIgnoreCase(PLATFORM))
			{
				CommaSeparatedList platformName= new CommaSeparatedList(value);
				//check if the platform attribute is correct for our execution
				platformOk = platformName.listContains(Registry.OS_NAME);
				logger.log("Found platform="+value+", matches="+platformOk);
			}
			else // Check for section attribute
				if(0==name.compareToIgnoreCase(SECTION))
			{
				if(!clp.processAllSections()){
					//check that we have the specified sections selected via the command-line
					String section=clp.getSection();
					CommaSeparatedList sectionName = new CommaSeparatedList(value);
					//check if we have entered a section
					if(section.length()>0)
					{
						sectionOk = sectionName.listContains(section);
					}
					else //no section has been entered on command-line
					{
						sectionOk=false;
					}
					logger.log("Found section="+value+", matches="+sectionOk);
					if(sectionOk){
						usedSection=value;
					}
				}
				else{
					// we want all sections to be processed.
					sectionOk=true;
					logger.log("Found section="+value+", processing all sections.");
				}
			}
			else
			{
				throw new SAXException("Error: unrecognised attribute '"+name+"' on "+
										"<commands> tag line: " + attrs);
			}
		}//end for
		if(platformOk && usedSection!=null){
			//here if the section needs to be processed
			addUsedSectionNameToBuilder(usedSection);
			sectionN=usedSection;
		}
		return;
	}

	//-----------------------------------
	private void startCommand(Attributes atts)
	throws SAXException
	{
		if(!platformOk || !sectionOk)
		{
			return;
		}

		int i;
		String name;
		String value;
		String attribute;
		String attrs=" - ";

		//Set local default values for these attributes
		String c_name="";
		String c_args="";
		String c_output="";
		String c_qm="";
		String c_timeout="";
		String cmd ="";

		for(i=0;i<atts.getLength();i++)
		{
			name=atts.getQName(i);
			value=atts.getValue(i);
			attribute=(name+"("+value+"); ");
			attrs=attrs+attribute;

			if(0==name.compareToIgnoreCase("name"))
			{
				c_name=value;
			}
			else if(0==name.compareToIgnoreCase("args"))
			{
				//special handling of args to resolve paths into the output folder
				String repl=zip_folder.toString()+File.separator;
				// The output folder prefix, plus the section subfolder when there is one, is
				// computed here from the current sectionN, before the args line is substituted.
				if(sectionN.length()>0) repl=repl+sectionN+File.separator;
				c_args=mqSub.processArgLine(value,repl,repl);
				// The leading space separates the arguments from the command name when the two are
				// concatenated.
				c_args=" "+c_args;
			}
			else if(0==name.compareToIgnoreCase("output"))
			{
				c_output=value;
			}
			else if(0==name.compareToIgnoreCase("qm"))
			{
				c_qm=value;
			}
			else if(0==name.compareToIgnoreCase("timeout"))
			{
				c_timeout=value;
			}
			else
			{
				throw new SAXException("Error: unrecognised attribute '"+name+"' on "+
										"<command> tag line: " + attrs);
			}
		}//end for


		//-------------------------------
		//Special processing of some of the variables
		c_name=mqSub.processLine(c_name,null);

		//Do a redirect of output to temporary files in order to do logging & inclusion in Zip file
		// note: stdout and stderr names will also get OUTPUT variable substitution when processed
		if(0!=c_output.length())
		{
			String c_stdout="";
			String c_stderr="";
			String sect=(sectionN.length()>0)?(sectionN+File.separator):"" ;

			if(reg.isWindows())
			{
				// On Windows the redirect paths are quoted so that spaces in the output folder do
				// not split the redirect target.
				c_stdout=" >\""+zip_folder.toString()+File.separator+sect+
						c_output+".stdout\"";
				c_stderr=" 2>\""+zip_folder.toString()+File.separator+sect+
						c_output+".stderr\"";
			}
			else
			{
				c_stdout=" >"+zip_folder.toString()+File.separator+sect+
						c_output+".stdout";
				c_stderr=" 2>"+zip_folder.toString()+File.separator+sect+
						c_output+".stderr";
			}
			c_output=c_stdout+c_stderr;
		}

		//-------------------------------
		//A command's own timeout is used unless the timeout was overridden on the command line
		int timeout=clp.getTimeout();
		// A command-line override always wins. An unparsable local timeout is only logged, and the
		// command-line value is kept.
		if(0!=c_timeout.length() && !clp.isTimeoutOverridden())
		{
			//Use local timeout set for this command
			try
			{
				timeout=Integer.parseInt(c_timeout);
			}
			catch(NumberFormatException e)
			{
				logger.log("myHandler", "The specified timeout is invalid "+e.getMessage()+e);
			}
		}

		//-------------------------------
		//Process the full command line for each queue manager
		logger.log("","tag = "+tag,'V');

		if(c_qm.length()<=0)
		{
			//Process the script command
			c_args=mqSub.processLine(c_args,null);
			c_output=mqSub.processLine(c_output,null);
			//add in a " (double quote character) at the start & just before the first redirect.
			//This will handle spaces in path name for  a command name (not for an argument)
			if(reg.isWindows())
			{
				// The opening quote goes before the command name and the closing quote before the
				// first redirect, so the name and its arguments are wrapped together for the
				// Windows shell.
				cmd="\""+c_name+c_args+"\""+c_output;
			}
			else
			{
				cmd=c_name+c_args+c_output;
			}
			cp.run(cmd,timeout,sectionN);
			return;
		}

		ArrayList qms = new ArrayList();  //empty array if no QMs
		if(0==c_qm.compareToIgnoreCase("*"))
		{
			qms=reg.getQM_list();
		}
		else
		{
			logger.log("myHandler", "startCommand for qm(s): " + c_qm);
			//Check for selected defined QMs in the list
			CommaSeparatedList qmList=new CommaSeparatedList(c_qm);
			ArrayList qmRegList=reg.getQM_list(); //all QMs found by Registry
			Iterator it = qmRegList.iterator();
			while(it.hasNext())
			{
				QM qm = (QM)it.next();
				String qmName=qm.getName();
				if(qmList.listContains(qmName))
				{
					qms.add(qm);
				}
			}
		}

		//process script for any required queue managers
		if(qms.size()>0)
		{
			Iterator it = qms.iterator();
			while(it.hasNext())
			{
				QM qm=(QM)it.next();
				String args=mqSub.processLine(c_args,qm);
				String output=mqSub.processLine(c_output,qm);
				//add in a " (double quote character) at the start & just before the first redirect.
				//This will handle spaces in path name for a command name (not for an argument)
				if(reg.isWindows())
				{
					cmd="\""+c_name+args+"\""+output;
				}
				else
				{
					cmd=c_name+args+output;
				}
				cp.run(cmd,timeout,sectionN);
			}
		}
		return;
	}

	//-----------------------------------------
	public void endElement(String uri,
				String localName,
				String qName)
	throws SAXException
	{
		if(0==qName.compareToIgnoreCase(BODY))
		{
			// </body> is accepted only from S_READY, so an unclosed <files> or <commands> section
			// causes an error here.
			if(S_READY!=State) throw new SAXException("ERROR: unexpected </BODY> tag");
			State=S_ENDING;
			return;
		}

		if(0==qName.compareToIgnoreCase(COMMANDS))
		{
			if(S_COMMAND!=State) throw new SAXException("ERROR: unexpected <"+qName+"> tag");
			State=S_READY;
			return;
		}
		else if(0==qName.compareToIgnoreCase(COMMAND))
		{
			return;
		}
		else if(0==qName.compareToIgnoreCase(FILES))
		{
			if(S_FILE!=State) throw new SAXException("ERROR: unexpected <"+qName+"> tag");
			State=S_READY;
			return;
		}
		else if(0==qName.compareToIgnoreCase(FILE))
		{
			return;
		}
		else
		{
			// Unknown start tags are only logged, but an unknown end tag is fatal.
			throw new SAXException("ERROR: "+"unknown </"+qName+"> tag");
		}
	}


	public void characters(char[] buf, int offset, int len)
	throws SAXException
	{
	}

	/**
	 * method to obtain the actual sections used - stored as a comma separated list
	 * @return sectionsUsed
	 */
	public StringBuilder getSectionsUsed() {
		// The live builder is returned, so changes made by a caller are seen by endDocument.
		return sectionsUsed;
	}

}
