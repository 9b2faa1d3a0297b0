package org.pelvera.gencode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.Stack;

/**
 * This class represents an expression parser with a slight data type system.
 * Data types can be double, or string. The parser transforms the expression in
 * an abstract parse tree that can be used with an evaluator object.
 *
 * Tokens are strings, numbers or strings enclosed by single quotes. In this case,
 * a quote can be inserted in an expression by doubling it.
 * Tokens can also be in effect control symbols for parsing.
 * <lu>
 * <li> '=' '=' or '=' </li>
 * <li> '!' '=' or '#' </li>
 * <li> '&amp;' '&amp;' or '&amp;' </li>
 * <li> '|' '|' or '|' </li>
 * <li> '!' </li>
 * <li> '&gt;' '=' </li>
 * <li> '&gt;'  </li>
 * <li> '&lt;' '=' </li>
 * <li> '&lt;'  </li>
 * <li> '+', '-', '*', '/', '^'  </li>
 * <li> '(', ')' </li>
 * </lu>
 *
 *  The blank is used as a token separator. 

 *  Parsing operator precedence, from lowest to highest: 
 *  
 * <lu>
 * <li> ||  </li>
 * <li> &amp;&amp; </li>
 * <li> == != &gt; &lt; &gt;= &lt;= </li>
 * <li> + -             </li>
 * <li> * /             </li>
 * <li> ^             </li>
 * <li> unary -       </li>
 * <li> !             </li>
 * </lu>
 *
 *  DUBIOUS STRINGS WITHOUT QUOTES CAUSE A WARNING and are not quoted. For
 *  example,
 *  <lu>
 *  <li> - String Type means 'String Type' </li>
 *  <li> - Al'right means Al'right  </li>
 *  </lu>
 *
 *  as the current quoting system is doubled quotes, a single quoted string is ended by a single quote not followed by another quote.
 *  
 *  You evaluate the resulting parse tree through an org.pelvera.gencode.ExpEval object.
 *
 *   Simple example of usage:
 *
 *  <pre>
 *      ExpParser ep = new ExpParser(formula) ;
 *      ExpOperand theTree = ep.parse() ;
 *      ...
 *      String warning = ep.getWarning() ; // can be null
 *      ...
 *      ExpEval ev = new ExpEval() ;
 *      Object result = ev.eval(theTree) ;
 *  </pre>

 *  In addition, you can use ExpOperand objects to directly build a parse tree, by
 *  constructing objects <i>bottom-up</i>.

 */
public class ExpParser {
      /** the input String */
      String theString_ = null ;
          /** the input stream PushbackReader */
      PushbackReader str_;
          /** the current token value (double) */
      double currentValue_;
          /** the current token value (String) */
      String currentStringValue_;
	  /* type of parsed value: 0 = double , 1 = string */
	  int currentValueType_ = 0 ;
	  /* type of previous token */
	  int previousToken_    = -1 ;
	  /* should I provide expressions ? if false, only + - * / ^ allowed */
	  public boolean evalexpr_ = true ;

	  /* static values for type of element (tokens) */
      /** static value for type of element : EOL */
      public static final int EOL = 0;
      /** static value for type of element : VALUE */
      public static final int VALUE = 1;
      /** static value for type of element : OPAR = '(' */
      public static final int OPAR = 2;
      /** static value for type of element : CPAR = ')' */
      public static final int CPAR = 3;
      /** static value for type of element : EXP = '^' */
      public static final int EXP = 4;
      /** static value for type of element : MULT = '*' */
      public static final int MULT = 5;
      /** static value for type of element : DIV  = '/' */
      public static final int DIV  = 6;
      /** static value for type of element : PLUS =  '+' */
      public static final int PLUS =  7;
      /** static value for type of element : MINUS = '-' */
      public static final int MINUS =  8;
      /** static value for type of element : AND = '&amp;','&amp;' */
      public static final int AND = 9 ;
      /** static value for type of element : OR = '|','|' */
      public static final int OR = 10 ;
      /** static value for type of element : NOT = '!' */
      public static final int NOT = 11 ;
      /** static value for type of element : EQUAL = '=','=' */
      public static final int EQUAL = 12 ;
      /** static value for type of element : DIFF = '!','=' */
      public static final int DIFF = 13 ;
      /** static value for type of element : GT = '&gt;' */
      public static final int GT = 14 ;
      /** static value for type of element : LT = '&lt;' */
      public static final int LT = 15 ;
      /** static value for type of element : GE = '&gt;','=' */
      public static final int GE = 16 ;
      /** static value for type of element : LE = '&lt;','=' */
      public static final int LE = 17 ;
      /** static value for type of element : UMINUS = '-' (unary) */
      public static final int UMINUS = 18 ;

      
      Stack stack_ = new Stack() ;

 	  String warning_ = null ;

      /* allow the evaluation of comparators, logical, string operators.
      */
      public ExpParser(String theString) {
      	this(theString,true);
      }

      /* allow the evaluation of comparators, logical, string operators OR NOT.
      */
      public ExpParser(String theString,boolean evalexpr) {
      	evalexpr_     = evalexpr ;
      	theString_ = theString ;
        // Null or blank input leaves no reader and a null raw string; parse then returns null
        // instead of throwing.
        if ((theString==null)||(theString.trim().length()<1)) {
        	str_  = null ;
        	theString_ = null ;
        } else {
        	// The pushback buffer holds two characters because extractString unreads both an
        	// operator character and the digit after it.
        	str_   = new PushbackReader(new StringReader(theString),2) ;
        }
      }
      
      /* set the current warning. */
      public void setWarning(String w) {
      	warning_ = w ;
      }
      
      /* get current warning. set it to null for further use */
      public String getWarning() {
      	String w = null ;
      	if (warning_ != null) {
      		// The stored warning is returned and cleared, so a second call with no new warning
      		// returns null.
      		w        = warning_ ;
      		warning_ = null ;
      	}
      	return w ;
      }

      public void setEvalExpr(boolean eval) {
      	evalexpr_ = eval ;
      }
      
      public String getRawString() {
      	return theString_ ;
      }

      /** a main recursive function to parse an expression
       *  and build an "ExpOperand" (or tree)
       */
      public ExpOperand buildFormula(int minsize) throws IOException {
      	/* prevent parsing when there is no string
      	 * to parse.
      	 */
      	if (str_ == null) return null ;

      	/* initialize things */
      	int preccrt = -1 ;
      	int tok     = -1 ;
	      	
      	ExpOperand o1 = null ;
      	ExpOperand o2 = null ;

	    /* main loop */
        do {
          tok = getToken();
          // In a do-while, continue jumps to the loop test, so EOL or ')' ends this level; a ')'
          // returns to the call that saw the matching '('.
          if ((tok==EOL)||(tok==CPAR)) continue ;
          if (tok == OPAR) {
              // The nested call shares stack_ and gets the current depth plus one as its floor. It
              // reduces only what was pushed after the '(' and pops that subtree, which is then
              // pushed here as one operand. The nested call's own preccrt starts again at -1.
              stack_.push(buildFormula(stack_.size()+1));
          } else {
              // Values and prefix operators are always shifted. Another operator is shifted only
              // if it binds strictly tighter than the last one shifted; equal precedence reduces
              // first, so "1 - 2 - 3" builds (1 - 2) - 3 and "2 ^ 3 ^ 2" builds (2 ^ 3) ^ 2.
              if ((tok==VALUE)||isUnary(tok)||(getPrecedence(tok)>preccrt)) {
              	  if (tok==VALUE) {
			  		if (currentValueType_ == 0) stack_.push(new Double(currentValue_)) ;
			  		else stack_.push(currentStringValue_) ;
              	  } else {
	                  stack_.push(new Integer(tok));
	                  preccrt = getPrecedence(tok);
	              }
              }
              else {
                          // Reduction steps: the top is the right operand, below it the
                          // operator, and for a binary operator the left operand below that. They
                          // go on while the operator under the top operand binds at least as
                          // tightly as the incoming one, above this level's floor. The incoming
                          // operator is then shifted and becomes the new reference precedence.
                          try {
                              do {
                        		o2=toOperand(stack_.pop()) ;
                        		int op=toOperator(stack_.pop()) ;
                        		o1 = null ;
                        		// NOT and UMINUS take a single operand; their node gets null as
                        		// its left side.
                        		if (!isUnary(op)) 
                        			o1=toOperand(stack_.pop());
                                stack_.push(new ExpOperand(op,o1,o2));
                              } while ((stack_.size()>minsize)&&(stack_.get(stack_.size()-2) instanceof Integer)
                                       &&(getPrecedence(toOperator(stack_.get(stack_.size()-2)))>=getPrecedence(tok))) ;
                            } catch(Exception e) {
                            	// Any wrong stack shape, such as an empty stack or an operator
                            	// where an operand is expected, surfaces as this IOException.
                            	stack_.empty() ;
                                throw new IOException("Parse error during evaluation") ;
                        }
                        stack_.push(new Integer(tok));
                        preccrt = getPrecedence(tok);
                    }
                }
            }
            while ((tok!=EOL)&&(tok!=CPAR));
            
            // Once this level ends, everything above the floor is folded. For "1 + 2 * 3" the
            // stack 1,+,2,*,3 folds 2*3 first, then 1+(2*3).
            while (stack_.size()>minsize) {
            	try {
            		o2=toOperand(stack_.pop()) ;
            		int op=toOperator(stack_.pop()) ;
            		o1 = null ;
            		if (!isUnary(op)) 
            			o1=toOperand(stack_.pop());
                    stack_.push(new ExpOperand(op,o1,o2));
            	} catch(Exception e) {
                  stack_.empty() ;
                  throw new IOException("Parse error during evaluation") ;
            	}
            }
            try {
            	// A lone value is wrapped here, so "42" parses to a single leaf ExpOperand.
            	return toOperand(stack_.pop()) ;
            } catch(Exception e) {
                stack_.empty() ;
                throw new IOException("Parse error during evaluation") ;
            }
        }
        
        /** try to determine if the operator is unary or not,
        *   depending on its value.
        */
        public boolean isUnary(int ope) {
        	return (ope==NOT) || (ope == UMINUS) ;
        }
      

      /** Return token interpretation of what is read.
       * Transforms single quoted strings into
       * stringValues....
       *
       * single quoted strings : single quote + literal + single quote
       * a doubled single quote inside stands for a literal single quote
       */
       public int getToken() throws IOException  {
            int c;
            // Only blanks and tabs separate tokens.
            for (c = str_.read(); (c==' ')||(c=='\t'); c = str_.read()) ;
            // The reader is closed at the end, so an instance parses its input once; reading again
            // raises IOException.
            if (c<0) {
            	str_.close();
            	return EOL ;
            }
            
            int tok ;

            if (c == '\'') {
            	/* single quoted strings */
            	StringBuffer sb=new StringBuffer() ;
            	/* algorithm:
            	 * we get all characters until we get the end of string
            	 * character,  e.g. a standalone single quote.
            	 */
            	boolean go = true ;
            	
            	while ((go)&&(c>=0)) {
            		/* loop until we meet the ending
            		 * character.
            		 */
            		c = str_.read() ;
            		// Two quotes in a row give one literal quote and the string goes on; any other
            		// char ends the string and is pushed back. 'It''s' yields It's.
            		if (c=='\'') {
                		int next = str_.read() ;
            			/* detect if we met the ending quote 
            			 * or if we are looking at a
            			 * single literal single quote.
            			 */
            			go = (next == '\'') ;
            			if (!go) {
            				if (next >= 0) str_.unread(next) ;
            			} else {
            				sb.append('\'') ;
            			}
            		} else {
            			sb.append((char)c) ;
            		}
            	}

            	/* the complex algorithm above allows
            	unclosed strings, including non standalone
            	single quotes.
            	If this is the case, we must quit
            	prematurely. */
            	if ((go)&&(c<0)) {
	            	// An unclosed quoted string ends the input: the collected text is dropped and
	            	// EOL is returned.
	            	str_.close();
            		return EOL ;
            	}
            	currentStringValue_ = sb.toString() ;
            	currentValueType_   = 1 ;
            	tok = VALUE ;
            } else if (c=='^') tok = extractString("^") ? VALUE : EXP ;
            else if (c=='/')   tok = extractString("/") ? VALUE : DIV ;
            else if (c=='*')   tok = extractString("*") ? VALUE : MULT ;
            else if (c=='(')   tok = OPAR ;
            else if (c==')')   tok = CPAR ;
            else if (c=='+')   tok = extractString("+") ? VALUE : PLUS ;
            else if (c=='-') tok =
            	/* must consider the - sign alone as a string type, or an operator type.
            	 * previous token will help
            	 */
            	extractString("-") ? VALUE :
            						 (
										 (previousToken_ == VALUE)||
										 (previousToken_ == CPAR) 
										 ) ? MINUS : UMINUS ;
            else if (evalexpr_ && (c == '#')) tok = DIFF ;
            else if (evalexpr_ && (c == '&')) {
            	/* detect && */
            	int nextc = str_.read() ;
            	// With expressions on, a single '&' is AND as well, and likewise a single '|' or
            	// '='; '#' means the same as '!='.
            	if (nextc == '&') tok = AND ;
            	else {
            		if (nextc >= 0) str_.unread(nextc) ;
            		tok = AND ;
            	}
            } else if (evalexpr_ && (c == '|')) {
            	/* detect || */
            	int nextc = str_.read() ;
            	if (nextc == '|') tok = OR ;
            	else {
            		if (nextc >= 0) str_.unread(nextc) ;
            		tok = OR ;
            	}
        } else if (evalexpr_ && (c == '=')) {
            	/* detect == */
            	int nextc = str_.read() ;
            	if (nextc == '=') tok = EQUAL ;
            	else {
            		if (nextc >= 0) str_.unread(nextc) ;
            		tok = EQUAL ;
            	}
            } else if (evalexpr_ && (c == '!')) {
            	/* detect != or ! alone */
            	int nextc = str_.read() ;
            	if (nextc == '=') tok = DIFF ;
            	else {
            		if (nextc >= 0) str_.unread(nextc) ;
            		tok = NOT ;
            	}
           } else if (evalexpr_ && (c == '>')) {
            	/* detect >= or > */
            	int nextc = str_.read() ;
            	if (nextc == '=') tok = GE ;
            	else {
            		if (nextc >= 0) str_.unread(nextc) ;
            		tok = GT ;
            	}
           } else if (evalexpr_ && (c == '<')) {
            	/* detect <= or < */
            	int nextc = str_.read() ;
            	if (nextc == '=') tok = LE ;
            	else {
            		if (nextc >= 0) str_.unread(nextc) ;
            		tok = LT ;
            	}
            } else {
                // Any other char starts a plain token that runs to the next operator char or the
                // end. Inner blanks are kept, so "String Type" is one value. With evalexpr_ off,
                // chars such as '=' or '<' are not operators and stay inside the token.
                StringBuffer sb=new StringBuffer();
                
                sb.append((char)c) ;
                
                // A sign right after the e of a number's exponent stays in the token: "1e-3".
                while (!isOperatorChar(c=str_.read())
                       || (((c=='-')||(c=='+')) && sb.toString().matches("[0-9.]+[eE]"))) sb.append((char)c) ;
                if (c>=0) str_.unread(c);
                
                /* an unquoted token: either a number
                * or a plain string.
                */
                String s = sb.toString().trim() ;
                try {
                    // Text that parses as a double becomes a number, e.g. "1e3" gives 1000.0;
                    // anything else becomes a string value.
                    currentValue_ = Double.parseDouble(s) ;
                    currentValueType_ = 0 ;
                } catch (NumberFormatException e) {
                    int lastpos = s.length()-1 ;
                    if ((s.charAt(0) == '\'') && (s.charAt(lastpos) == '\'')) {
                        //strip quotes if present
                        s = s.substring(1,lastpos) ;
                    }
                    currentStringValue_ = s ;
                    currentValueType_   = 1 ;
                }
                tok = VALUE;
            }
            
            // previousToken_ records every token, strings included. A '-' is binary only right
            // after a value or ')', so in "3 - -2" the second minus is UMINUS.
            previousToken_ = tok ;
            return tok ;
        }


        /** extract a string from the stream.
        *  EXTRACTS A DUBIOUS STRING
        *  NON QUOTED STRING SHOULD BE CONSIDERED DUBIOUS
        */
        private boolean extractString(String prefix) throws IOException {
        	/*
        	   extractString considers a sequence of char beginning
        	   with arithmetic binary operator characters followed
        	   by any character except arithmetic operator chars that
        	   are followed by a digit char.
        	   
        	   the prefix will always be a one char string to set
        	   up the value of the next char.
        	*/
        	
			/* read a char */
			int c = str_.read() ;
			// At end of input the operator char alone becomes a string, so the "+" in "1 +" is a
			// string value, with a warning.
			if (c<0) {
				/* end of stream. */
				currentStringValue_ = prefix ;
				currentValueType_   = 1    ;
				setWarning("Dubious string without quotes in expression ["+theString_+"]") ;
				return true ;
			}
			/* we have a character. is it an arith op char */
			if ("+*-/^".indexOf((char)c) < 0) {
				// The usual case: the next char is not an arithmetic operator, so the prefix stays
				// an operator.
				str_.unread(c) ;
				return false ;
			}
			/* ok. it is. read next char and check if it is a digit */
			int cd = str_.read() ;
			// a digit follows: unread both chars and return
			if (Character.isDigit((char)cd)) {
				// Unread in reverse so the operator char is read first again. "3 +-2" therefore
				// gives 3, +, unary -, 2.
				str_.unread(cd);
				str_.unread(c);
				return false ;
			} else {
				// put the peeked char back so the loop below reads it
				if (cd>=0) str_.unread(cd);
				/* okay, let's create this beast, a string type */
				StringBuffer sb = new StringBuffer(prefix);
				/* attach the char */
				sb.append((char)c) ;
				/* continue, as long as we have operator chars or not operator chars ;-) */
				while ((("+*-/^".indexOf(c=str_.read())>=0)||
							(
								 (c!=' ')&&(c!='\t')&&
								 (!isOperatorChar(c))
							)
					   ) && (c>=0)) {
					// The run goes on over "+*-/^" chars and ordinary chars, and stops at a blank,
					// a tab, another operator char or the end; "+-a" becomes one string value.
					sb.append((char)c) ;
				}
						
				// push back the char that ended the string.
				if (c>=0) str_.unread(c);

				// the string is made of all accumulated chars.						
				currentStringValue_ = sb.toString().trim() ;
				currentValueType_   = 1 ;
				setWarning("Dubious string without quotes in expression ["+theString_+"]") ;
				return true ;
            }
        }

        boolean isOperatorChar(int c) {
        	// The end-of-stream value -1 counts as an operator char, so the plain-token loop stops
        	// there.
        	if (c == -1) return true ;
        	if (evalexpr_)
            	return  "+*-/^()&|!=><#".indexOf((char)c)>=0 ;
        	else
            	return  "+*-/^()".indexOf((char)c)>=0 ;
        }
        
        public int toOperator(Object o) {
        	// A value where an operator is expected throws ClassCastException, which buildFormula
        	// turns into an IOException.
        	return ((Integer)o).intValue() ;
        }
        
        
        public ExpOperand toOperand(Object o) {
        	if (o instanceof Double) return new ExpOperand(((Double)o).doubleValue());
        	if (o instanceof String) return new ExpOperand((String)o);
        	// Operator Integers fail this cast, which is how a malformed stack is detected.
        	return (ExpOperand) o ;
        }
	  
		/** gets the precedence of an operator,
		   based on a simple coding system.
		   */
		public int getPrecedence(int token) {
			switch(token) {
			// A higher number binds tighter. Values, parentheses and unknown tokens get 0.
			case EXP    : return 13 ;
			case MULT   :
			case DIV    : return 12 ;
			case PLUS   :
			case MINUS  : return 11 ;
			case AND    : return 2 ;
			case OR     : return 1 ;
			case NOT    : return 15 ;
			case GT     :
			case LT     :
			case GE 	:
			case LE     :
			case EQUAL  :
			case DIFF   : return 10 ;
			case UMINUS  : return 14 ;
			default     : return 0 ;
			}
		}

	  public static String opString(int op) {
	  	switch(op) {
	  	case MULT: return "*" ;
	  	case DIV : return "/" ;
	  	case PLUS : return "+" ;
	  	case MINUS : return "-" ;
	  	case UMINUS : return "-" ;
	  	case AND : return "&&" ;
	  	case OR : return "||" ;
	  	case NOT : return "!" ;
	  	case GT : return ">" ;
	  	case LT : return "<" ;
	  	case GE : return ">=" ;
	  	case LE : return "<=" ;
	  	case EQUAL : return "==" ;
	  	// DIFF prints as "#", a form the tokenizer also accepts.
	  	case DIFF  : return "#" ;
	  	case EXP	: return "^" ;
	  	}
	  	// Operators not listed and non-operator tokens print as "?".
	  	return "?" ;
	  }

      /** Parse EXPRESSION
       *
       *   Precedence of operators is : 
       * <i> 
       * <lu>
       * <li> 1 ||                    </li>
       * <li> 2 &amp;&amp;            </li>
       * <li> 10 comparisons          </li>
       * <li> 11 + -                  </li>
       * <li> 12 * /                  </li>
       * <li> 13 ^                    </li>
       * <li> 14 unary -              </li>
       * <li> 15 NOT ! </li>
       * </lu>
       * </i>
       */
      public ExpOperand parse() throws IOException {
      	
         // A floor of 1 makes the final folding stop at one element, the whole tree.
         return buildFormula(1);
      }

   /** test code */
   public static void main(String args[]) throws Exception {

   		BufferedReader reader ;

   		if (args.length > 0)
   			reader    = new BufferedReader(new FileReader(args[0])) ;
   		else
   			reader    = new BufferedReader(new InputStreamReader(System.in)) ;
   		
   		String formula ;
   		
   		while ((formula=reader.readLine()) != null) {
   			System.out.print("INPUT: "+formula) ;
   			// With evalexpr false, comparison and logical chars are not operators here.
   			ExpParser parser = new ExpParser(formula,false) ;
   			ExpOperand result = parser.parse() ;
   			System.out.print(" PARSE TREE: "+
   						(result == null ? "null" : result.toString())) ;
   			ExpEval eval = new ExpEval() ;
   			System.out.println(" EVAL: "+eval.eval(result));
   		}

   	}
}
