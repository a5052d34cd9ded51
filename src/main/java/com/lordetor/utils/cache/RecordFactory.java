package com.lordetor.utils.cache;

/**
 * Builds the caller's record objects on top of a Prucket.
 */
public interface RecordFactory {
	/**create record backed by the given prucket
	 * @param pBuff
	 * @return
	 */
	Object getRecord(Prucket pBuff) throws Exception;
}
