/*
 * Turns a numeric log level into its name, either in full, such as DEBUG, or as one letter, such
 * as D, by the flag fixed at construction.
 */
package com.soltato.sso.log.format;

/*
 * Class 설명
 *
 * 로그의 레벨을 출력한다. 
 *  
 */
class PriorityFormat implements TypeFormater{
	
	boolean isFullName = true;
	
    public String format(int level)
    {
    	switch(level){
    	case 1:
    		return isFullName?"TRACE":"T";
    	case 2:
    		return isFullName?"DEBUG":"D";
    	case 3:
    		return isFullName?"INFO":"I";
    	case 4:
    		return isFullName?"WARN":"W";
    	case 5:
    		return isFullName?"ERROR":"E";
    	case 6:
    		return isFullName?"FATAL":"F";
    	// Levels outside 1 to 6, such as 0 or 7, fall back to INFO or I.
    	default:
    		return isFullName?"INFO":"I";
    	}    	
    } 

    PriorityFormat(boolean isFullName){
    	this.isFullName = isFullName;
    }
}
