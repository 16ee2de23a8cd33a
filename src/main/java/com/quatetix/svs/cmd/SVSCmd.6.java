package com.quatetix.svs.cmd;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.NetCommunication;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.svs.SVSException;
import com.quatetix.svs.bean.GenericCertificate;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;
import com.quatetix.swsvs.util.ConvertUtil;
import com.quatetix.swsvs.util.PrintUtil;
import com.quatetix.swsvs.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SVSCmd {
    private static final Logger logger = GlobalData.log;

    /**
     * 原始数据签名
     *
     * @param indata 待签名数据指针
     * @param dn     待签名对象标识符
     * @return 数字签名值BASE64编码字符串
     * @throws CryptoException
     */
    public static String rawSign(byte[] indata, byte[] dn)
            throws CryptoException, SVSException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(dn.length));
            out.write(dn);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(268435537, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }

        byte[] output = response.getData();
        int signLen = ConvertUtil.ByteToInt(getBytes(output, 0, 4));
        if (signLen <= 0)
            throw new CryptoException("签名值为空");
        String res = ByteUtil.getStringByCharset(Base64.encode(getBytes(output, 4,
                output.length - 4)));
        if (res == null || res.equals(""))
            throw new CryptoException("签名值为空");
        return res;
    }

    /**
     * 原始数据签名验证
     *
     * @param indata  待验证数据指针
     * @param bondMsg 原始待签名数据
     * @param dn      待签名对象标识符
     * @return 验证结果
     * @throws CryptoException
     */
    public static Integer rawVerify(byte[] indata, byte[] bondMsg, byte[] dn)
            throws CryptoException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(dn.length));
            out.write(dn);
            out.write(Bytes.int2bytes(bondMsg.length));
            out.write(bondMsg);
            out.write(Bytes.int2bytes(1));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(268435538, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        int res = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        return res;
    }

    /**
     * 数字信封加密
     *
     * @param indata    待加密数据
     * @param dn        加密对象证书标识符
     * @param symmAlgId 对称加密算法
     * @return 数字信封数据
     * @throws CryptoException
     */
    public static byte[] encryptEnvelop(byte[] indata,byte[] dn,int symmAlgId)
            throws CryptoException {
        int len = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(dn.length));
            out.write(dn);
            out.write(Bytes.int2bytes(symmAlgId));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[]param = out.toByteArray();
        Request request = new Request(268435546, param);
        NetCommunication net = new NetCommunication();

        Response response = net.socketCommunication(request);
        byte[] output = response.getData();
        len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));

        if (len > 0)
            return Bytes.subbytes(output, 4, len);
        else
            return null;
    }

    /**
     * 数字信封编码；根据国密标准将签名结果和加密密钥经对称算法加密合并成信封数据；
     *
     * @param indata    待签名数据
     * @param signdn		签名服务器证书Subject
     * @param encdn		加密对象证书Subject
     * @param digestAlgId	摘要算法
     * @param symmAlgId    对称加密算法
     * @return 数字信封编码后的数据
     * @throws CryptoException
     */
    public static byte[] encodeSignedEnvelop(byte[] indata, byte[] signdn,byte[] encdn,int digestAlgId,int symmAlgId)
            throws CryptoException {
        int len = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(signdn.length));
            out.write(signdn);
            out.write(Bytes.int2bytes(encdn.length));
            out.write(encdn);
            out.write(Bytes.int2bytes(digestAlgId));
            out.write(Bytes.int2bytes(symmAlgId));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(268435547, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }

        byte[] output = response.getData();
        len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        if (len > 0)
            return Bytes.subbytes(output, 4, len);
        else
            return null;
    }

    /**
     * 原始数据分离签名
     *
     * @param indata 待签名数据指针
     * @param dn     待签名对象标识符
     * @return 数字信封签名数据
     * @throws CryptoException
     */
    public static byte[] detachedSign(byte[] indata, byte[] dn)
            throws CryptoException {
        int len = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(dn.length));
            out.write(dn);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(268435539, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }

        byte[] output = response.getData();
        len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        if (len > 0)
            return Bytes.subbytes(output, 4, len);
        else
            return null;
    }

    /**
     * 数字信封解密
     *
     * @param indata 数字信封数据
     * @return 解密后明文和加密证书信息
     * @throws CryptoException
     */
    public static P7VerifyData decryptEnvelop(byte[] indata)
            throws CryptoException {
        X509Certificate usercert = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GenericCertificate cert = new GenericCertificate();
        P7VerifyData P7verify = new P7VerifyData();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(ConvertUtil.IntToByte(1));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        byte[] param = out.toByteArray();
        Request request = new Request(268435548, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        byte[] output = response.getData();
        int res = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        System.out.println("解密结果res:" + res);
        int off = 4;
        int plainLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        byte[] plain = Bytes.subbytes(output, off, plainLen);
        off += plainLen;
        int issuerLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String issuer_subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                issuerLen));
        off += issuerLen;
        int ser_numberLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String ser_number = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                ser_numberLen));
        off += ser_numberLen;
        int subjectLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                subjectLen));
        off += subjectLen;
        System.out.println("证书DN:" + subject);
        int startLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String start_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                startLen));
        off += startLen;
        int endLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String end_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off, endLen));
        off += endLen;
        int signresultLen = ConvertUtil.ByteToInt(Bytes.subbytes(output,off,4));
        off += 4;
        ConvertUtil.ByteToString(Bytes.subbytes(output, off, startLen));
        off += signresultLen;
        int certdatalen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        byte[] certData = Bytes.subbytes(output, off, certdatalen);
        System.out.println("证书数据长度:" + certdatalen);
        PrintUtil.printWithHex(certData);
        try {
            CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        if (cert == null)
            System.out.println("解析证书失败");
        cert.setCert(usercert);
        cert.setSubject(subject);
        cert.setIssuer_subject(issuer_subject);
        cert.setStart_time(start_time);
        cert.setEnd_time(end_time);
        cert.setSer_number(ser_number);
        P7verify.setEncCertInfo(cert);
        P7verify.setPlaintext(plain);
        return P7verify;
    }

    /**
     * 数字信封解码；解析数字信封信息，相当于数字信封加密的逆过程；
     *
     * @param indata 数字信封数据
     * @return 数字信封解码后明文和签名、加密证书信息
     * @throws CryptoException
     */
    public static P7VerifyData decodeSignedEnvelop(byte[] indata)
            throws CryptoException {
        X509Certificate usercert = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GenericCertificate cert = new GenericCertificate();
        P7VerifyData P7verify = new P7VerifyData();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(ConvertUtil.IntToByte(1));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(268435549, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        int res = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        System.out.println("解密结果res:" + res);
        int off = 4;
        int plainLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        byte[] plain = Bytes.subbytes(output, off, plainLen);
        off += plainLen;
        int issuerLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String issuer_subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                issuerLen));
        off += issuerLen;

        int ser_numberLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));

        off += 4;
        String ser_number = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                ser_numberLen));
        off += ser_numberLen;

        int subjectLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                subjectLen));
        off += subjectLen;

        int startLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String start_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                startLen));
        off += startLen;

        int endLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String end_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off, endLen));
        off += endLen;

        int signresultLen = ConvertUtil.ByteToInt(Bytes.subbytes(output,off,4));
        off += 4;
        ConvertUtil.ByteToString(Bytes.subbytes(output, off, startLen));
        off += signresultLen;

        int certdatalen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        byte[] certData = Bytes.subbytes(output, off, certdatalen);

        System.out.println("证书数据长度:" + certdatalen);
        PrintUtil.printWithHex(certData);
        off += certdatalen;

        if (cert == null)
            System.out.println("解析证书失败");
        cert.setCert(usercert);
        cert.setSubject(subject);
        cert.setIssuer_subject(issuer_subject);
        cert.setStart_time(start_time);
        cert.setEnd_time(end_time);
        cert.setSer_number(ser_number);
        P7verify.setSignCertInfo(cert);

        issuerLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        issuer_subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                issuerLen));
        off += issuerLen;

        ser_numberLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        ser_number = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                ser_numberLen));
        off += ser_numberLen;

        subjectLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                subjectLen));
        off += subjectLen;

        startLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        start_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                startLen));
        off += startLen;

        endLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        end_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off, endLen));
        off += endLen;

        signresultLen = ConvertUtil.ByteToInt(Bytes.subbytes(output,off,4));
        off += 4;
        ConvertUtil.ByteToString(Bytes.subbytes(output, off, startLen));
        off += signresultLen;

        certdatalen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        certData = Bytes.subbytes(output, off, certdatalen);

        System.out.println("证书数据长度:" + certdatalen);
        PrintUtil.printWithHex(certData);
        off += certdatalen;

        cert = new GenericCertificate();
        if (cert == null)
            System.out.println("解析证书失败");
        cert.setCert(usercert);
        cert.setSubject(subject);
        cert.setIssuer_subject(issuer_subject);
        cert.setStart_time(start_time);
        cert.setEnd_time(end_time);
        cert.setSer_number(ser_number);
        P7verify.setEncCertInfo(cert);

        try {
            CertificateFactory
                    .getInstance("X.509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        P7verify.setPlaintext(plain);
        return P7verify;
    }

    /**
     * 上传证书
     * */
    public static Integer uploadCert(byte[] userId,X509Certificate signCert) throws CryptoException {
        signCert.getSubjectDN();
        byte[]certbytes = null;
        try {
            certbytes = signCert.getEncoded();
        } catch (CertificateEncodingException e) {

        }
        if(certbytes == null)
            throw new CryptoException("证书为空");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(userId.length));
            out.write(userId);
            out.write(Bytes.int2bytes(certbytes.length));
            out.write(certbytes);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(268435541, param);
        request.setForSync(true);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        return response.getErrorCode();
    }

    /**
     * 删除证书
     * */
    public static Integer deleteCert(byte[] certDN) throws CryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(certDN.length));
            out.write(certDN);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(268435542, param);
        request.setForSync(true);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        return Bytes.bytes2int(output);
    }

    /**
     * 获取证书列表
     * */
    public static List<String> GetCertList(int nMaxCnt) throws CryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<String> dnlist = new ArrayList<String>();
        int count = 0;
        try {
            if (nMaxCnt < 0)
                out.write(Bytes.int2bytes(0));
            else
                out.write(Bytes.int2bytes(nMaxCnt));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(268435544, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        int off = 0;
        count = ConvertUtil.ByteToInt(Bytes.subbytes(output, off,4));
        off += 4;
        int dnlen = 0;
        if (count <= 0)
            return dnlist;
        count = (count < nMaxCnt ? count : nMaxCnt);
        for (int i = 0; i < count; i++) {
            dnlen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
            off += 4;
            dnlist.add(ConvertUtil.ByteToString(Bytes.subbytes(output, off, dnlen)));
            off += dnlen;
        }
        return dnlist;

    }

    /**
     * 下载证书
     * */
    public static byte[] DownloadCert(byte[] dn) throws CryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(ConvertUtil.IntToByte(dn.length));
            out.write(dn);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(268435543, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        int certLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        if (certLen > 0)
            return Bytes.subbytes(output, 4, certLen);
        else
            return null;
    }

}
