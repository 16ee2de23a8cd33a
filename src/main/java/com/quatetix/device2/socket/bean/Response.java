/*
 * Splits a response buffer into the RespHeader part and a payload copied from offset size() to the
 * end of the buffer; error text is looked up through SwError from the header's error code.
 */
package com.quatetix.device2.socket.bean;

import com.quatetix.device2.bean.SwError;
import com.quatetix.swsvs.util.Bytes;

/**
 * 响应包: 包头 | 数据
 */
public class Response extends RespHeader {

    private byte[] data;

    public Response(byte[] buf) {
        super(buf);
        this.data = Bytes.subbytes(buf, size(), buf.length - size());
    }

    /**
     * @return 包头之后的数据
     */
    public byte[] getData() {
        return data;
    }

    public String getErrorInfo() {
        return SwError.toErrorInfo(getErrorCode());
    }
}
