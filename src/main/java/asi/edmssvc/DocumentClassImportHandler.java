/*
 * Imports document classes, their metadata fields and the fields' option values from an uploaded
 * tab-separated UTF-8 file, then shows a per-line report. processImport saves the upload with
 * saveUploadedFile and reads it line by line. Each line is dispatched on its first column (1
 * class, 2 metadata, 3 option value), and the handler calls EdmsDocumentClassManager for it. Each
 * input line is copied into a ".output" file next to the upload, followed by "Successed!!!" or
 * "Failed:" and a reason. showImportResult then renders that report into the "oe_import_doc_type"
 * template. Metadata and value lines find only the classes created earlier in the same file, so
 * class lines must come first.
 */
package asi.edmssvc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;

import asi.edms.common.DocUtils;
import asi.edms.data.DocAudit;
import asi.edms.data.DocumentClass;
import asi.edms.data.IdNamePair;
import asi.edms.data.PageResult;
import asi.edms.data.UserSession;
import asi.edmsapi.FileManager;
import asi.edmsapi.EdmsDocumentClassManager;
import asi.edmsapi.HtmlPageBuilder;
import asi.edmsapi.WebFormHelper;
import asi.htmltemplate.TemplateLoader;
import asi.htmltemplate.TemplateRenderer;
import asi.utility.Logger;

public class DocumentClassImportHandler {
	private static DocumentClassImportHandler instance = null;
	/**
	 * Same interned literal as the other handlers' lock fields, so they share one monitor.
	 */
	private static String lockName = "block";
	private Logger logger = null;

	private DocumentClassImportHandler() {
	}

	private void init() throws Exception {
		logger = Logger.getInstance();
	}

	/**
	 * Creates the shared handler on the first call and runs init to attach the logger.
	 */
	public static DocumentClassImportHandler getInstance() throws Exception {
		if (instance == null) {
			synchronized (lockName) {
				instance = new DocumentClassImportHandler();
				instance.init();
			}
		}
		return instance;
	}

	public void showImportResult(UserSession session, HttpServletRequest request, HttpServletResponse response, String outputFilePath) throws Exception {
		PrintWriter out = response.getWriter();
		TemplateRenderer page = TemplateLoader.getTemplates().get("oe_import_doc_type").createRenderer();

		page.set("COMMON_PART_MENU_SCRIPT", WebFormHelper.buildFormOptions(2, session));
		page.set("COMMON_PART_MENU_HEADER", WebFormHelper.buildFormOptions(0, session));
		page.set("COMMON_PART_MENU_FOOTER", WebFormHelper.buildFormOptions(1, session));
		page.set("COMMON_PART_MENU_ITEM", HtmlPageBuilder.getInstance().getTabsHtml(0, session));

		page.set("actionURL", request.getRequestURI());

		String outputStr = null;
		// Without an output path the template's outputContent slot is left unset.
		if (outputFilePath != null) {
			outputStr = "";
			try {
				File srcFile = new File(outputFilePath);
				// The file length is cast to int and the whole report is read into one buffer,
				// then decoded as UTF-8 to match how processImport wrote it.
				int fileLen = (int) srcFile.length();
				FileInputStream in = new FileInputStream(srcFile);
				byte[] content = new byte[fileLen];
				in.read(content);
				outputStr = new String(content, "UTF8");
				in.close();
			} catch (IOException e) {
				// Any read failure replaces the report with a fixed message instead of
				// propagating.
				outputStr = "Error when getting output file.";
			}
			page.set("outputContent", outputStr);
		}
		page.write(out);
		out.flush();
	}

	/**
	 * Import document classes, metadata and metadata values from an uploaded
	 * tab-separated file, then show the result of each line
	 */
	public void processImport(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String errorMsg = null;
		// Returns the stored path, which is the upload directory plus the uploaded file's base
		// name.
		String importFilename = saveUploadedFile(session, request, response);

		EdmsDocumentClassManager mdMgr = EdmsDocumentClassManager.getInstance();
		// Metadata type names in column five are resolved against this list by name.
		List<IdNamePair> types = mdMgr.getObjectTypes(session);
		List metadata = null;
		List<DocumentClass> docClasses = null;
		// Existing classes, used only to reject duplicate names on type 1 lines.
		List allValues = mdMgr.getDocumentClasses(session);

		// The report is written beside the upload, with ".output" appended to the full file name.
		String outputFilename = new StringBuffer().append(importFilename).append(".output").toString();
		OutputStreamWriter outFileWriter = new OutputStreamWriter(new FileOutputStream(outputFilename), "UTF-8");
		BufferedWriter outFileBufWriter = new BufferedWriter(outFileWriter);


		// 读取上传的导入文件
		InputStreamReader inFileReader = new InputStreamReader(new FileInputStream(importFilename), "UTF-8");
		BufferedReader inFileBufReader = new BufferedReader(inFileReader);

		String inputLine = inFileBufReader.readLine();
		while (inputLine != null) {
			// A negative limit keeps trailing empty fields, so "1\tName\t" yields three values and
			// the exact field-count checks below still see the empty description.
			String[] values = inputLine.split("\t", -2);
			int type = 0;
			try {
				// A first column that does not parse leaves type 0, which falls to the default
				// branch and is reported as a wrong type.
				type = Integer.parseInt(values[0]);
			} catch (Exception e) {
			}
			switch (type) {
				case 1:
					// Document Classes
					if (values.length == 3) {
						DocumentClass docClass = (DocumentClass) findByName(allValues, values[1]);
						if (docClass == null) {
							docClass = new DocumentClass();
							// 设置文档名称
							docClass.setName(values[1]);
							docClass.setDescription(values[2]);
							// The new class's path is set to the session's domain id.
							docClass.setPath(session.getDomainId());
							mdMgr.addDocumentClass(session, docClass);
							// 添加到缓存
							if (docClasses == null) {
								docClasses = new LinkedList<DocumentClass>();
							}
							docClasses.add(docClass);
						} else {
							if (values[1] == null) {
								errorMsg = "The name is null.";
							} else {
								errorMsg = new StringBuffer().append("The name [").append(values[1]).append("] has already existed.").toString();
							}

						}
					} else {
						errorMsg = "Number of words on this line should be 2.";
					}
					break;
				case 2:
					// Document Metadata
					if (values.length == 6) {
						// The lookup uses only the classes created earlier in this file, not the
						// classes loaded before the import.
						DocumentClass docClass = (DocumentClass) findByName(docClasses, values[1]);
						if (docClass == null) {
							if (values[1] == null) {
								errorMsg = "The name of document class is null.";
							} else {
								errorMsg = new StringBuffer().append("The name of document class [").append(values[1]).append("] is not existed.").toString();
							}
						} else {
							if (values[2] == null) {
								errorMsg = "The metadata name is null.";
							} else {
								// The class's current metadata is fetched so a duplicate metadata
								// name can be rejected.
								metadata = mdMgr.getAttributes(docClass.getClassId());
								PageResult value = (PageResult) findByName(metadata, values[2]);
								if (value == null) {
									value = new PageResult();
									value.setId(docClass.getClassId());
									value.setName(values[2]);
									int order = -1;
									try {
										// Column four is the order number, stored with setTotal;
										// type 3 lines later locate the metadata by this same
										// number.
										order = Integer.parseInt(values[3]);
									} catch (Exception e) {
										errorMsg = new StringBuffer().append("The order number [").append(values[3]).append("] is wrong.").toString();
										// This break leaves the switch, skipping the rest of the
										// line, and errorMsg is written as its failure.
										break;
									}
									value.setTotal(order);
									// The type name is matched against the object types, and its
									// id is stored with setPages.
									IdNamePair attribute = (IdNamePair) findByName(types, values[4]);
									// metadata type not found
									if (attribute == null) {
										errorMsg = new StringBuffer().append("The metadata type [").append(values[4]).append("] is not existed.").toString();
										break;
									}
									value.setPages(attribute.getId());
									boolean enabled = false;
									try {
										// Boolean.valueOf gives true only for "true" in any letter
										// case, and false for any other text.
										enabled = Boolean.valueOf(values[5]).booleanValue();
									} catch (Exception e) {
										errorMsg = new StringBuffer().append("Cannot parse [").append(values[5]).append("] to boolean.").toString();
										break;
									}
									value.setEnabled(enabled);
									mdMgr.addDetail(docClass.getClassId(), value);

									if (metadata == null) {
										metadata = new LinkedList();
									}
									metadata.add(docClass);
								} else {
									errorMsg = new StringBuffer().append("The metadata name [").append(values[2]).append("] has already existed.").toString();
								}
							}
						}
					} else {
						errorMsg = "Number of words on this line should be 6.";
					}
					break;
				case 3:
					// Metadata Value
					if (values.length == 4) {
						DocumentClass docClass = (DocumentClass) findByName(docClasses, values[1]);
						if (docClass == null) {
							if (values[1] == null) {
								errorMsg = "The name of document class is null.";
							} else {
								errorMsg = new StringBuffer().append("The name of document class [").append(values[1]).append("] is not existed.").toString();
							}
						} else {
							metadata = mdMgr.getAttributes(docClass.getClassId());
							int order = -1;
							try {
								order = Integer.parseInt(values[2]);
							} catch (Exception e) {
								errorMsg = new StringBuffer().append("The order number [").append(values[2]).append("] is wrong.").toString();
								break;
							}
							// Finds the first metadata whose stored order (getTotal) equals the
							// given number.
							PageResult md = findMetadataByOrder(metadata, order);
							if (md == null) {
								errorMsg = "The metadata is not existed.";
							} else {
								// The metadata's offset is the key the new option value is
								// attached to.
								mdMgr.addOptionValue(session, md.getOffset(), values[3]);
							}
						}
					} else {
						errorMsg = "Number of words on this line should be 4.";
					}
					break;
				default:
					// Reached for any type other than 1 to 3, including unparsable ones.
					errorMsg = new StringBuffer().append("type:[").append(values[0]).append("] is wrong.").toString();
			}
			// The input line is echoed before its status, and errorMsg is cleared after each line
			// so one failure does not mark later lines.
			outFileBufWriter.write(inputLine);
			outFileBufWriter.newLine();
			if (errorMsg != null) {
				outFileBufWriter.write(new StringBuffer().append("Failed:").append(errorMsg).toString());
				errorMsg = null;
			} else {
				outFileBufWriter.write("Successed!!!");
			}
			outFileBufWriter.newLine();

			inputLine = inFileBufReader.readLine();
		}
		// 关闭打开的输入文件流
		inFileBufReader.close();
		inFileReader.close();
		// 关闭打开的输出文件流
		outFileBufWriter.flush();
		outFileWriter.close();

		// 更新系统版本号
		DocAudit.audit(session, 0, 97, "Import document class");
		showImportResult(session, request, response, outputFilename);

	}

	// 保存上传的文件档
	private String saveUploadedFile(UserSession session, HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.getRequestURI();
		String tempDir = null;
		// Uploads go to an "Import" folder under the archive drive, or to a fixed local folder
		// when no drive is set; the folder is created if absent.
		if (FileManager.getArchiveDrive() != null) {
			tempDir = new StringBuffer().append(FileManager.getArchiveDrive()).append(File.separator).append("Import").toString();
			File dir = new File(tempDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			tempDir = "c:\\Import";
			File dir = new File(tempDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}

		DiskFileUpload diskFileUpload = WebFormHelper.createUploadHandler();
		// Header encoding is UTF-8 so non-ASCII upload file names decode correctly.
		diskFileUpload.setHeaderEncoding("UTF-8");
		List reqt = null;
		try {
			reqt = diskFileUpload.parseRequest(request);
		} catch (FileUploadException e1) {

			e1.printStackTrace();
			this.logger.logError("Jakarta Common FileUpload DiskFileUpload Fail to parseRequest.", e1);
			// A request that cannot be parsed is logged and yields null.
			return null;
		}

		String filename = null;
		Iterator it = reqt.iterator();
		while (it.hasNext()) {
			FileItem fileIt = (FileItem) it.next();
			// Only the first file part is considered; the loop breaks after it whether or not that
			// part was written.
			if (!fileIt.isFormField()) {
				if (fileIt != null) {
					if (fileIt.getName().length() > 0) {
						// 文件大小为0或者是负数时说明文件对象是空的，不保存
						if (fileIt.getSize() > 0) {
							filename = baseFileName(fileIt.getName());
							long finlLength = WebFormHelper.writeUploadedFile(fileIt, filename, tempDir);
							// A negative length from writeUploadedFile means the write failed, and
							// null is returned.
							if (finlLength < 0)
								return null;
						}
					}
				}
				break;
			}
		}
		String uploadedName = new StringBuffer().append(tempDir).append(File.separatorChar).append(filename).toString();
		return uploadedName;
	}

	/**
	 * 取基础文件名称
	 */
	private String baseFileName(String filename) {
		String result = filename;
		// Strips any client-side directory with either separator, so "C:\docs\a.txt" becomes
		// "a.txt"; a separator at index 0 leaves the name unchanged.
		int i = Math.max(filename.lastIndexOf('\\'), filename.lastIndexOf('/'));
		if (i > 0) {
			result = filename.substring(i + 1);
		} else {
			i = filename.lastIndexOf('/');
			if (i > 0) {
				result = filename.substring(i + 1);
			}
		}
		return result;
	}

	/**
	 * Linear search returning the first IdNamePair, DocumentClass or PageResult whose name equals
	 * value; a null list or value, or no match, gives null, and other element types are skipped.
	 */
	private Object findByName(List list, String value) throws Exception {
		Object result = null;
		if (list != null && value != null) {
			for (int i = 0; i < list.size(); i++) {
				Object o = list.get(i);
				if (o instanceof IdNamePair) {
					IdNamePair attribute = (IdNamePair) o;
					if (attribute.getName().equals(value)) {
						result = attribute;
						break;
					}
				} else if (o instanceof DocumentClass) {
					DocumentClass docClass = (DocumentClass) o;
					if (docClass.getName().equals(value)) {
						result = docClass;
						break;
					}
				} else if (o instanceof PageResult) {
					PageResult pageResult = (PageResult) o;
					if (pageResult.getName().equals(value)) {
						result = pageResult;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 查找按顺序排序的元数据
	 */
	private PageResult findMetadataByOrder(List metadatas, int order) throws Exception {
		// Returns the first metadata whose getTotal equals order, or null when none matches or the
		// list is null.
		PageResult result = null;
		if (metadatas != null) {
			for (int i = 0; i < metadatas.size(); i++) {
				PageResult candidate = (PageResult) metadatas.get(i);
				if (candidate.getTotal() == order) {
					result = candidate;
					break;
				}
			}
		}
		return result;
	}


}
