package asi.edms.data;

/**
 * Paging information holder 
 *
 *
 */
public class PagingInfo {    
   private int totalCount = 0;
   private int pageNum = 0;
   private int pageSize = 0;
   
   /**
    * @return Returns the pageSize.
    */
   public int getPageSize() {
       return pageSize;
   }
   /**
    * @param pageNum The pageNum to set.
    */
   public void setPageNum(int pageNum) {
       this.pageNum = pageNum;
   }
   
   public void setPageSize(int pageSize) {
       this.pageSize = pageSize;
   }

   
}
