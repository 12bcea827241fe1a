package cn.welsadex.course.common.network;

import java.io.File;
import java.util.Map;

/**
 * VolleyHttpStack sends requests implementing this as multipart bodies: files as file parts,
 * params as UTF-8 text parts.
 */
public interface MultipartParams {
	Map<String, String> getParams();

	Map<String, File> getFiles();
}
