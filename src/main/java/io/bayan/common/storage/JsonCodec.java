/*
 * Converts JSON text to raw maps and lists and back; parsing may throw StorageException.
 */
package io.bayan.common.storage;

import java.util.List;
import java.util.Map;

public interface JsonCodec
{
    Map parseMap(String json) throws StorageException;

    List parseList(String json) throws StorageException;

    String encodeMap(Map<String, Object> map);

    String encodeList(List list);
}
