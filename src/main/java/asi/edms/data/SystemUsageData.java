package asi.edms.data;

/**
 * Contains system usage report data
 */
public class SystemUsageData
{
	private String	userName	=	"";
	private String 	startDate	=	"";
	private String 	endDate		=	"";
	private String	module		=	"";
	/**
	 * Set by setCount but no getter exposes it.
	 */
	private int		count		=	0;
	private String	generatedBy	=	"";
	
	/**
	 * Fixed label that does not depend on the field values.
	 */
	public String toString()
	{
		return "Report Data: System Usage Data";
	}

	public String getStartDate() {
		return startDate;
	}

	public String getGeneratedBy() {
		return generatedBy;
	}

	
	public String getEndDate() {
		return endDate;
	}

	public String getModule() {
		return module;
	}

	public String getUserName() {
		return userName;
	}

	public void setStartDate(String string) {
		startDate = string;
	}

	
	public void setGeneratedBy(String string) {
		generatedBy = string;
	}

	
	public void setCount(int i) {
		count = i;
	}

	public void setEndDate(String string) {
		endDate = string;
	}

	public void setModule(String string) {
		module = string;
	}

	public void setUserName(String string) {
		userName = string;
	}



}
