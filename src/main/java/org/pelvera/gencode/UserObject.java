package org.pelvera.gencode;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.pelvera.db.ESDBDataSet;
import org.pelvera.util.ESCategory;
import org.pelvera.util.ESVectorDataSet;

/** Class used to create user objects at run-time through reflection
 *  and to invoke methods on them
 */
public class UserObject
{
	String name_;
	Class aclass_;
	Object obj_;
	String type_;
	Category logger_ = null ;

	/** constructor needed to create an instance of UserObject class with underlying obj and name
	*/
	public UserObject(Object obj, String name) throws Exception
	{
		obj_	= obj ;
		name_	= name ;

	    logger_ = ESCategory.getCategory(name_,"openeas.gencode.userobject") ;

		// obj must not be null. The class is loaded again by its name.
		type_ = obj_.getClass().getName() ;
		aclass_ = Class.forName(type_);
	}

	/** constructor creating the underlying object from a declaration line:
	 *  name, class name and constructor parameters
	*/
	public UserObject(String line, int lnb, Hashtable uObjects) throws Exception
	{
		// The first token is skipped and the second is the object name; at least one more token
		// must follow.
		line = line.trim();
		StringTokenizer st = new StringTokenizer(line);
		String keyword = st.nextToken();

		if (!st.hasMoreTokens())
			throw new IOException(syntaxError(line, lnb));
		else
			name_ = st.nextToken();

	    logger_ = ESCategory.getCategory(name_,"openeas.gencode.userobject") ;

		if (!st.hasMoreTokens())
			throw new IOException(syntaxError(line, lnb));

		// The remainder after the name (looked for after the first token) loses one delimiter char
		// at each end. The class name runs to the first '(' and the parameters to the last ')'.
		// With remainder "[Foo((int)3|bar)]" the class is "Foo" and the parameters "(int)3|bar".
		String c = line.substring(line.indexOf(name_, keyword.length()) + name_.length() ,line.length()).trim();
		c = c.substring(1, c.length()-1);
		String className = c.substring(0, c.indexOf('('));
		type_ = className;
		String listParams = c.substring(c.indexOf('(') + 1, c.lastIndexOf(')'));

        logger_.debug("className =<"+className+">, listParams=<"+listParams+">");

		// Only the bare name String is expanded; other classes need their full names.
		if (className.compareTo("String") ==0) {
		    className = "java.lang.String" ;
		}
		aclass_ = Class.forName(className);

        // Parameters are split on '|', so a value cannot contain '|'.
        StringTokenizer pst = new StringTokenizer(listParams,"|");

		Vector vparamType = new Vector();
		Vector vparamValue = new Vector();

		updateVector(vparamType, vparamValue, pst, uObjects);

		Class []paramClasses = new Class[vparamType.size()];
		Object []pars = new Object[vparamValue.size()];

		updateArrays(paramClasses, pars, vparamType, vparamValue, uObjects);

		// Only public constructors whose parameter types match exactly are found.
		Constructor construct = aclass_.getConstructor(paramClasses) ;
		obj_ = construct.newInstance(pars);


	}

	/** method invoke
	*/
	public Object invoke(String line, int lnb, Hashtable uObjects) throws Exception {

		StringTokenizer st = new StringTokenizer(line);
		String keyword = st.nextToken();

        logger_.debug("line=<"+line+">");

		if (!st.hasMoreTokens())
			throw new IOException(syntaxError(line, lnb));

		String rObj = st.nextToken();
		// The second token names the result. The rest after it, minus one delimiter char at each
		// end, must read object.method(params) and end with ')'. The method is looked up on this
		// object's class and called on this object.
		String c = line.substring(line.indexOf(rObj, line.indexOf(keyword)+keyword.length())+rObj.length(), line.length()).trim();

		c = c.substring(1, c.length()-1);
		String initObj = c.substring(0, c.indexOf('.')) ;
		String methodName = c.substring(c.indexOf('.') + 1, c.indexOf('('));
		String paramsList = c.substring(c.indexOf('(') + 1, c.length()-1);

        logger_.debug("initObj=["+initObj+"] methodName=["+methodName+"] paramsList=["+paramsList+"]");

        StringTokenizer pst = new StringTokenizer(paramsList,"|");

		Vector vparamType = new Vector();
		Vector vparamValue = new Vector();

		updateVector(vparamType, vparamValue, pst, uObjects);

		Class []paramClasses = new Class[vparamType.size()];
		Object []pars = new Object[vparamValue.size()];

		updateArrays(paramClasses, pars, vparamType, vparamValue, uObjects);

		try {
			// Only public methods whose parameter types match exactly are found.
			Method m = aclass_.getMethod(methodName, paramClasses);
			Object r = m.invoke(obj_, pars);
			if (r instanceof ResultSet)
			{
				logger_.debug("r instanceof ResultSet");
		 		// A ResultSet is wrapped as a data set. A Vector is wrapped directly; any other
		 		// Collection is first copied into a new Vector in iteration order.
		 		return new ESDBDataSet((ResultSet)r, null, null, null);
			}
			else if (r instanceof Collection)
			{
				logger_.debug("r instanceof Collection");
				if (r instanceof Vector)
                {
                   return new ESVectorDataSet(1,(Vector)r);
                }
                else
                {
                   Iterator iter = ((Collection)r).iterator();
                   Vector newvec = new Vector();
                   while (iter.hasNext())
                     newvec.add(iter.next());
                   return new ESVectorDataSet(1, newvec);
                }
			}
			else
			{
				logger_.debug("r instanceof <nothing> :-)");
				if (r==null)
					logger_.debug("r is null :-(");
				return r;
			}
		}
         catch(NoSuchMethodException nsme) {
                // Reflection failures are logged and thrown on, so they are not taken for a
                // method returning null.
                logger_.error("NoSuchMethodException (invoke):"+nsme) ;
                throw nsme ;
         }
         catch(IllegalAccessException iae) {
                logger_.error("IllegalAccessException (invoke):"+iae) ;
                throw iae ;
         }
         catch(InvocationTargetException ite) {
                logger_.error("InvocationTargetException (invoke):"+ite) ;
                throw ite ;
         }
	}

	private void updateVector(Vector vparamType, Vector vparamValue, StringTokenizer pst, Hashtable uObjects)
	{
		while (pst.hasMoreTokens())
		{
		 	String param = pst.nextToken().trim();
		 	String atype = null;
		 	String avalue = null;
		 	// A parameter holding '(' is read as "(type)value", the type running from the second
		 	// char up to the first ')'. "(int) 3" gives type "int" and value "3".
		 	if (param.indexOf('(') != -1) // We have Type specification
		 	{
		 		atype = param.substring(1, param.indexOf(')')).trim();
		 		avalue = param.substring(param.indexOf(')') + 1, param.length()).trim();
		 	}
		 	else
		 	{
		 		atype = null;
		 		avalue = param;
			}

		 	logger_.debug("param["+param+"] atype=["+atype+"] avalue=["+avalue+"]");
		 	vparamType.add(atype);
		 	vparamValue.add(avalue);
		 }
	}

	private void updateArrays(Class []paramClasses, Object []pars, Vector vparamType, Vector vparamValue, Hashtable uObjects)
		throws ClassNotFoundException
	{
		try
		{
			// Pass one fills the parameter classes. An untyped value naming a known user object
			// takes that object's class and value, and its type string is recorded so pass two
			// treats it as typed. An untyped value containing '"' is typed String; other untyped
			// values keep a null class.
			for (int i = 0; i < vparamType.size(); i++)
			{
				String atype = (String)vparamType.get(i);
				if (atype == null) // no type specified
				{
                    UserObject uo = (UserObject)uObjects.get(vparamValue.get(i));
                    if (uo == null) {
				    	// it may be a quoted string value
				    	String val = (String) vparamValue.get(i) ;
				    	if (val.indexOf('"') != -1) {
				    		/* Found a quoted String */
                            paramClasses[i] = Class.forName("java.lang.String");
                            vparamType.setElementAt("java.lang.String", i);
                         } else {
                            // unquoted string: left untyped
                            logger_.debug("we do nothing else...");
                        }
                     } else {
                        paramClasses[i] = uo.getObjectClass();
                        vparamType.setElementAt(uo.getStringType(), i);
					    pars[i] = uo.getObject();
					 }
				} else if (atype.compareTo("String")==0) {
					paramClasses[i] = Class.forName("java.lang.String");
				} else if (atype.compareTo("int")==0) {
					paramClasses[i] = Integer.TYPE;
				} else if (atype.compareTo("boolean")==0) {
					paramClasses[i] = Boolean.TYPE;
				} else if (atype.compareTo("float")==0) {
					paramClasses[i] = Float.TYPE;
				} else if (atype.compareTo("double")==0) {
				    paramClasses[i] = Double.TYPE;
				} else if (atype.compareTo("char")==0) {
				    paramClasses[i] = Character.TYPE;
				} else if (atype.compareTo("byte")==0) {
				    paramClasses[i] = Byte.TYPE;
				} else if (atype.compareTo("long")==0) {
				    paramClasses[i] = Long.TYPE;
				} else if (atype.compareTo("short")==0) {
				    paramClasses[i] = Short.TYPE;
				} else {
			        logger_.debug("We have a properly defined object !!!!");
               		paramClasses[i] = Class.forName(atype);
                }
                logger_.debug("paramClasses[i]=<"+paramClasses[i]+">");
			}
		}
		catch(ClassNotFoundException e)
		{
				// A class that cannot be loaded ends the declaration or call with this exception.
				e.printStackTrace();
				throw e;
		}

		for (int i = 0; i < vparamValue.size(); i++)
		{
			String param = (String)vparamValue.get(i);
			String atype = (String)vparamType.get(i);
			if (atype == null) // no type specified
			{
				UserObject uo = (UserObject)uObjects.get(vparamValue.get(i));
				if (uo != null)
					pars[i] = uo.getObject();
			}
			else
			{
				// A value in double quotes is passed as the text between them, whatever type was
				// declared. Numeric values that do not parse throw NumberFormatException out of
				// the caller.
				if ( (param.length() > 1) && (param.indexOf("\"") == 0) && (param.lastIndexOf("\"") == param.length()-1) )
					pars[i] = param.substring(1, param.length()-1);
				else if (atype.compareTo("int")==0)
					pars[i] = new Integer(param);
				else if (atype.compareTo("boolean")==0)
					pars[i] = new Boolean(param);
				else if (atype.compareTo("float")==0)
					pars[i] = new Float(param) ;
				else if (atype.compareTo("double")==0)
					pars[i] = new Double(param);
				else if (atype.compareTo("char")==0) {
					// Only the first character of a char value is used.
					pars[i] = new Character(param.charAt(0)) ;
				} else if (atype.compareTo("byte")==0) {
					pars[i] = new Byte(param);
				} else if (atype.compareTo("long")==0) {
					pars[i] = new Long(param) ;
				} else if (atype.compareTo("short")==0) {
					pars[i] = new Short(param);
				} else {
                    // For any other type the value is first looked up as a user object name;
                    // failing that, the word itself is passed as a String.
                    logger_.debug("updateArrays: we try to get the UserObject");
                    UserObject uo = (UserObject)uObjects.get(vparamValue.get(i));
                    if (uo != null) {
                        logger_.debug("updateArrays: uo is not null, we get it");
                        pars[i] = uo.getObject();
                    } else {
                        logger_.debug("updateArrays: uo is null, we only use the word as a string");
                        pars[i] = param;
                    }
				}
			}
            logger_.debug("parse value=<"+pars[i]+">");
		}
	}

	public void close() {
		// After close the logger and target are gone, so invoke would fail; the object must not be
		// used again.
		logger_ = null;
		type_   = null;
		name_   = null;
		aclass_ = null;
		obj_    = null;
	}


	/** gets name of the user object */
	protected String getName() {
		return name_ ;
	}

	/** gets string representation of type of user object */
	protected String getStringType() {
		return type_ ;
	}

    /** gets Class representation of user object */
	protected Class getObjectClass() {
		return aclass_ ;
	}

   /** gets Object representation of user object */
	protected Object getObject() {
		return obj_ ;
	}

	private String syntaxError(String msg, int lnb)
	{
		return "Syntax error line "+lnb+": "+msg;
	}
}
