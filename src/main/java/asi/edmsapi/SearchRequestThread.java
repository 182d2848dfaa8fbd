/*
 * Runs one WorkflowStartHandler.handleWorkflowStart call on its own thread, using the HTTP
 * request, page number, query text, scope and page size given to the constructor. Any exception
 * from the handler is logged through the supplied logger instead of ending the thread.
 */
package asi.edmsapi;

import asi.utility.Logger;

import javax.servlet.http.HttpServletRequest;

public class SearchRequestThread extends Thread{

	private WorkflowStartHandler handler = null;

	private int pageNumber = 0;

	private int pageSize = 0;

	private String queryText = null;

	private String scope = null;

	private Logger logger = null;

	private HttpServletRequest request = null;

	public SearchRequestThread(HttpServletRequest request, WorkflowStartHandler paramHandler,
			int paramPageNumber, String paramQueryText, String paramScope,
			int paramPageSize, Logger paramLogger) {
		this.handler = paramHandler;
		this.pageNumber = paramPageNumber;
		this.pageSize = paramPageSize;
		this.queryText = paramQueryText;
		this.scope = paramScope;
		this.logger = paramLogger;
		this.request = request;
	}

	public void run() {
		try {
			// The arguments go in a different order from the constructor's: page size is passed
			// last, after query text and scope.
			this.handler.handleWorkflowStart(request,pageNumber, queryText, scope, pageSize);
		} catch (Exception e) {
			this.logger.logException(e);
		}
	}
}
