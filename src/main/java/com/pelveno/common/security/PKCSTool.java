/*
 * Loads X.509 certificates from streams and checks Base64-encoded signatures over raw byte data.
 * There are two kinds: a plain SHA1withRSA signature checked against the verification certificate,
 * or a detached CMS/PKCS#7 signature whose embedded signer certificate must be issued by the root
 * certificate. getVerifier builds the instance before either check is called. Each check returns
 * normally on success and throws SignatureException on failure.
 */
package com.pelveno.common.security;

import java.io.InputStream;
import java.security.*;
import java.security.cert.*;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.*;

/**
 * 验证PKCS#1及PKCS#7签名
 */
public class PKCSTool {
	/**
	 * rootCert is read only by p7Verify and verifyCert only by p1Verify; either stays null when
	 * its stream was null.
	 */
	private X509Certificate rootCert, verifyCert;

	public static PKCSTool getVerifier(InputStream rootCertStream, InputStream verifyCertStream) throws GeneralSecurityException{
		CertificateFactory factory=CertificateFactory.getInstance("X.509");
		PKCSTool tool=new PKCSTool();
		if(rootCertStream!=null)
			tool.rootCert=(X509Certificate)factory.generateCertificate(rootCertStream);
		if(verifyCertStream!=null)
			tool.verifyCert=(X509Certificate)factory.generateCertificate(verifyCertStream);
		return tool;
	}

	public void p1Verify(String signature, byte[] data) throws GeneralSecurityException{
		Signature verifier=Signature.getInstance("SHA1withRSA");
		verifier.initVerify(verifyCert);
		verifier.update(data);
		// The MIME decoder tolerates line breaks in the Base64 text, and a false result becomes an
		// exception so callers handle one path.
		if(!verifier.verify(Base64.getMimeDecoder().decode(signature)))
			throw new SignatureException();
	}

	/**
	 * 签名者证书须由根证书签发
	 */
	public void p7Verify(String signature, byte[] data, String dn) throws GeneralSecurityException{
		try {
			// The data is supplied as detached content, so the signed digest is checked against
			// these bytes rather than content inside the signature.
			CMSSignedData signed=new CMSSignedData(new CMSProcessableByteArray(data), Base64.getMimeDecoder().decode(signature));
			// Only the first signer is examined.
			SignerInformation signer=signed.getSignerInfos().getSigners().iterator().next();
			X509Certificate cert=new JcaX509CertificateConverter().getCertificate((X509CertificateHolder)signed.getCertificates().getMatches(signer.getSID()).iterator().next());
			cert.verify(rootCert.getPublicKey());
			// A null dn skips the subject check; otherwise the subject must equal the given
			// distinguished name.
			if(dn!=null && !cert.getSubjectX500Principal().equals(new X500Principal(dn)))
				throw new SignatureException();
			if(!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
				throw new SignatureException();
		} catch (Exception e) {
			// Any failure, including an absent signer or certificate, is rethrown as
			// SignatureException with the cause attached.
			throw new SignatureException(e);
		}
	}
}
