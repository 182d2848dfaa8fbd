package asi.edms.data;

import java.util.List;

public class PagedResults {
	private boolean enabled = false;
	private int page = 0;
	private int pageSize = 0;
	private List results = null;
	private int pageCount = 1;
	
	public PagedResults() {
		
	}
	
	public int getPage() {
		return this.page;
	}
	
	public int getPageSize() {
		return this.pageSize;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setPage(int page) {
		this.page = page;
	}
	
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public List getResults() {
		return this.results;
	}
	
	public void setResults(List results) {
		this.results = results;
	}
	
	public int getPageCount() {
		return this.pageCount;
	}
	
	public void setPageCount(int pc) {
		this.pageCount = pc;
	}

}
