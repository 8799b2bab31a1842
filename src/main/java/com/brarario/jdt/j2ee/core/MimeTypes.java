/*
 * Builds, once at class load, a single list of full MIME type strings by joining each top-level
 * type prefix with every subtype in its matching list, then hands that list out sorted. The static
 * initializer fills allTypes category by category through a running index. getAllTypes sorts that
 * same array in place on each call and returns it directly, so every caller shares one array and
 * any change a caller makes to it is seen by later callers.
 */
package com.brarario.jdt.j2ee.core;

import java.util.Arrays;

public class MimeTypes {
    /**
     * Each prefix ends in "/" so that plain concatenation with a subtype yields "type/subtype";
     * the prefixes are read once by the static initializer, so a later reassignment does not alter
     * allTypes.
     */
    private static String TEXT      = "text/";
    private static String MULTIPART = "multipart/";
    private static String MESSAGE   = "message/";
    private static String APPLICATION = "application/";
    private static String IMAGE = "image/";
    private static String AUDIO = "audio/";
    private static String VIDEO = "video/";
    private static String MODEL = "model/";
    
    /**
     * Subtypes joined with TEXT. Entries keep their exact case, and a subtype may appear in
     * several lists, such as "parityfec" here and under application, audio and video, giving
     * distinct full strings like "text/parityfec" and "video/parityfec". With 33 entries, this
     * list fills allTypes slots 0 to 32.
     */
    private static String[] textTypes = new String[]{"plain"
            ,"richtext"
            ,"enriched"
            ,"tab-separated-values"
            ,"html"
            ,"sgml"
            ,"vnd.latex-z"
            ,"vnd.fmi.flexstor"
            ,"uri-list"
            ,"vnd.abc"
            ,"rfc822-headers"
            ,"vnd.in3d.3dml"
            ,"prs.lines.tag"
            ,"vnd.in3d.spot"
            ,"css"
            ,"xml"
            ,"xml-external-parsed-entity"
            ,"rtf"
            ,"directory"
            ,"calendar"
            ,"vnd.wap.wml"
            ,"vnd.wap.wmlscript"
            ,"vnd.motorola.reflex"
            ,"vnd.fly"
            ,"vnd.wap.sl"
            ,"vnd.wap.si"
            ,"t140"
            ,"vnd.ms-mediapackage"
            ,"vnd.IPTC.NewsML"
            ,"vnd.IPTC.NITF"
            ,"vnd.curl"
            ,"vnd.DMClientScript"
            ,"parityfec"};
    /**
     * Subtypes joined with MULTIPART; its 13 entries follow the text entries at slots 33 to 45 of
     * allTypes.
     */
    private static String[] multipartTypes = new String[]{"mixed"
            ,"alternative"
            ,"digest"
            ,"parallel"
            ,"appledouble"
            ,"header-set"
            ,"form-data"
            ,"related"
            ,"report"
            ,"voice-message"
            ,"signed"
            ,"encrypted"
            ,"byteranges"};
    /**
     * Subtypes joined with MESSAGE; its 8 entries land at slots 46 to 53, so the application
     * entries start at 54.
     */
    private static String[] messageTypes = new String[]{"rfc822"
            ,"partial"
            ,"external-body"
            ,"news"
            ,"http"
            ,"delivery-status"
            ,"disposition-notification"
            ,"s-http"};
    /**
     * Subtypes joined with APPLICATION, the longest list and so most of allTypes. Mixed-case
     * entries such as "EDI-X12" keep their case, which matters for the sort in getAllTypes:
     * uppercase letters order before lowercase ones, so "application/EDI-X12" sorts ahead of
     * "application/batch-SMTP". Subtypes such as "rtf", "sgml" and "xml" also appear in the text
     * list, and each yields its own full string.
     */
    private static String[] applicationTypes = new String[]{"octet-stream"
            ,"postscript"
            ,"oda"
            ,"atomicmail"
            ,"andrew-inset"
            ,"slate"
            ,"wita"
            ,"dec-dx"
            ,"dca-rft"
            ,"activemessage"
            ,"rtf"
            ,"applefile"
            ,"mac-binhex40"
            ,"news-message-id"
            ,"news-transmission"
            ,"wordperfect5.1"
            ,"pdf"
            ,"zip"
            ,"macwriteii"
            ,"msword"
            ,"remote-printing"
            ,"mathematica"
            ,"cybercash"
            ,"commonground"
            ,"iges"
            ,"riscos"
            ,"eshop"
            ,"x400-bp"
            ,"sgml"
            ,"cals-1840"
            ,"pgp-encrypted"
            ,"pgp-signature"
            ,"pgp-keys"
            ,"vnd.framemaker"
            ,"vnd.mif"
            ,"vnd.ms-excel"
            ,"vnd.ms-powerpoint"
            ,"vnd.ms-project"
            ,"vnd.ms-works"
            ,"vnd.ms-tnef"
            ,"vnd.svd"
            ,"vnd.music-niff"
            ,"vnd.ms-artgalry"
            ,"vnd.truedoc"
            ,"vnd.koan"
            ,"vnd.street-stream"
            ,"vnd.fdf"
            ,"set-payment-initiation"
            ,"set-payment"
            ,"set-registration-initiation"
            ,"set-registration"
            ,"vnd.seemail"
            ,"vnd.businessobjects"
            ,"vnd.meridian-slingshot"
            ,"vnd.xara"
            ,"sgml-open-catalog"
            ,"vnd.rapid"
            ,"vnd.enliven"
            ,"vnd.japannet-registration-wakeup"
            ,"vnd.japannet-verification-wakeup"
            ,"vnd.japannet-payment-wakeup"
            ,"vnd.japannet-directory-service"
            ,"vnd.intertrust.digibox"
            ,"vnd.intertrust.nncp"
            ,"prs.alvestrand.titrax-sheet"
            ,"vnd.noblenet-web"
            ,"vnd.noblenet-sealer"
            ,"vnd.noblenet-directory"
            ,"prs.nprend"
            ,"vnd.webturbo"
            ,"hyperstudio"
            ,"vnd.shana.informed.formtemplate"
            ,"vnd.shana.informed.formdata"
            ,"vnd.shana.informed.package"
            ,"vnd.shana.informed.interchange"
            ,"vnd.$commerce_battelle"
            ,"vnd.osa.netdeploy"
            ,"vnd.ibm.MiniPay"
            ,"vnd.japannet-jpnstore-wakeup"
            ,"vnd.japannet-setstore-wakeup"
            ,"vnd.japannet-verification"
            ,"vnd.japannet-registration"
            ,"vnd.hp-HPGL"
            ,"vnd.hp-PCL"
            ,"vnd.hp-PCLXL"
            ,"vnd.musician"
            ,"vnd.FloGraphIt"
            ,"vnd.intercon.formnet"
            ,"vemmi"
            ,"vnd.ms-asf"
            ,"vnd.ecdis-update"
            ,"vnd.powerbuilder6"
            ,"vnd.powerbuilder6-s"
            ,"vnd.lotus-wordpro"
            ,"vnd.lotus-approach"
            ,"vnd.lotus-1-2-3"
            ,"vnd.lotus-organizer"
            ,"vnd.lotus-screencam"
            ,"vnd.lotus-freelance"
            ,"vnd.fujitsu.oasys"
            ,"vnd.fujitsu.oasys2"
            ,"vnd.swiftview-ics"
            ,"vnd.dna"
            ,"prs.cww"
            ,"vnd.wt.stf"
            ,"vnd.dxr"
            ,"vnd.mitsubishi.misty-guard.trustweb"
            ,"vnd.ibm.modcap"
            ,"vnd.acucobol"
            ,"vnd.fujitsu.oasys3"
            ,"marc"
            ,"vnd.fujitsu.oasysprs"
            ,"vnd.fujitsu.oasysgp"
            ,"vnd.visio"
            ,"vnd.netfpx"
            ,"vnd.audiograph"
            ,"vnd.epson.salt"
            ,"vnd.3M.Post-it-Notes"
            ,"vnd.novadigm.EDX"
            ,"vnd.novadigm.EXT"
            ,"vnd.novadigm.EDM"
            ,"vnd.claymore"
            ,"vnd.comsocaller"
            ,"pkcs7-mime"
            ,"pkcs7-signature"
            ,"pkcs10"
            ,"vnd.yellowriver-custom-menu"
            ,"vnd.ecowin.chart"
            ,"vnd.ecowin.series"
            ,"vnd.ecowin.filerequest"
            ,"vnd.ecowin.fileupdate"
            ,"vnd.ecowin.seriesrequest"
            ,"vnd.ecowin.seriesupdate"
            ,"EDIFACT"
            ,"EDI-X12"
            ,"EDI-Consent"
            ,"vnd.wrq-hp3000-labelled"
            ,"vnd.minisoft-hp3000-save"
            ,"vnd.ffsns"
            ,"vnd.hp-hps"
            ,"vnd.fujixerox.docuworks"
            ,"xml"
            ,"xml-external-parsed-entity"
            ,"xml-dtd"
            ,"vnd.anser-web-funds-transfer-initiation"
            ,"vnd.anser-web-certificate-issue-initiation"
            ,"vnd.is-xpr"
            ,"vnd.intu.qbo"
            ,"vnd.publishare-delta-tree"
            ,"vnd.cybank"
            ,"batch-SMTP"
            ,"vnd.uplanet.alert"
            ,"vnd.uplanet.cacheop"
            ,"vnd.uplanet.list"
            ,"vnd.uplanet.listcmd"
            ,"vnd.uplanet.channel"
            ,"vnd.uplanet.bearer-choice"
            ,"vnd.uplanet.signal"
            ,"vnd.uplanet.alert-wbxml"
            ,"vnd.uplanet.cacheop-wbxml"
            ,"vnd.uplanet.list-wbxml"
            ,"vnd.uplanet.listcmd-wbxml"
            ,"vnd.uplanet.channel-wbxml"
            ,"vnd.uplanet.bearer-choice-wbxml"
            ,"vnd.epson.quickanime"
            ,"vnd.commonspace"
            ,"vnd.fut-misnet"
            ,"vnd.xfdl"
            ,"vnd.intu.qfx"
            ,"vnd.epson.ssf"
            ,"vnd.epson.msf"
            ,"vnd.powerbuilder7"
            ,"vnd.powerbuilder7-s"
            ,"vnd.lotus-notes"
            ,"pkixcmp"
            ,"vnd.wap.wmlc"
            ,"vnd.wap.wmlscriptc"
            ,"vnd.motorola.flexsuite"
            ,"vnd.wap.wbxml"
            ,"vnd.motorola.flexsuite.wem"
            ,"vnd.motorola.flexsuite.kmr"
            ,"vnd.motorola.flexsuite.adsi"
            ,"vnd.motorola.flexsuite.fis"
            ,"vnd.motorola.flexsuite.gotap"
            ,"vnd.motorola.flexsuite.ttc"
            ,"vnd.ufdl"
            ,"vnd.accpac.simply.imp"
            ,"vnd.accpac.simply.aso"
            ,"vnd.vcx"
            ,"ipp"
            ,"ocsp-request"
            ,"ocsp-response"
            ,"vnd.previewsystems.box"
            ,"vnd.mediastation.cdkey"
            ,"vnd.pg.format"
            ,"vnd.pg.osasli"
            ,"vnd.hp-hpid"
            ,"pkix-cert"
            ,"pkix-crl"
            ,"vnd.Mobius.TXF"
            ,"vnd.Mobius.PLC"
            ,"vnd.Mobius.DIS"
            ,"vnd.Mobius.DAF"
            ,"vnd.Mobius.MSL"
            ,"vnd.cups-raster"
            ,"vnd.cups-postscript"
            ,"vnd.cups-raw"
            ,"index"
            ,"index.cmd"
            ,"index.response"
            ,"index.obj"
            ,"index.vnd"
            ,"vnd.triscape.mxs"
            ,"vnd.powerbuilder75"
            ,"vnd.powerbuilder75-s"
            ,"vnd.dpgraph"
            ,"http"
            ,"sdp"
            ,"vnd.eudora.data"
            ,"vnd.fujixerox.docuworks.binder"
            ,"vnd.vectorworks"
            ,"vnd.grafeq"
            ,"vnd.bmi"
            ,"vnd.ericsson.quickcall"
            ,"vnd.hzn-3d-crossword"
            ,"vnd.wap.slc"
            ,"vnd.wap.sic"
            ,"vnd.groove-injector"
            ,"vnd.fujixerox.ddd"
            ,"vnd.groove-account"
            ,"vnd.groove-identity-message"
            ,"vnd.groove-tool-message"
            ,"vnd.groove-tool-template"
            ,"vnd.groove-vcard"
            ,"vnd.ctc-posml"
            ,"vnd.canon-lips"
            ,"vnd.canon-cpdl"
            ,"vnd.trueapp"
            ,"vnd.s3sms"
            ,"iotp"
            ,"vnd.mcd"
            ,"vnd.httphone"
            ,"vnd.informix-visionary"
            ,"vnd.msign"
            ,"vnd.ms-lrm"
            ,"vnd.contact.cmsg"
            ,"vnd.epson.esf"
            ,"whoispp-query"
            ,"whoispp-response"
            ,"vnd.mozilla.xul+xml"
            ,"parityfec"
            ,"vnd.palm"
            ,"vnd.fsc.weblaunch"
            ,"vnd.tve-trigger"
            ,"dvcs"
            ,"sieve"
            ,"vnd.vividence.scriptfile"
            ,"vnd.hhe.lesson-player"
            ,"beep+xml"
            ,"font-tdpfr"
            ,"vnd.mseq"
            ,"vnd.aether.imp"
            ,"vnd.Mobius.MQY"
            ,"vnd.Mobius.MBK"
            ,"vnd.vidsoft.vidconference"
            ,"vnd.ibm.afplinedata"
            ,"vnd.irepository.package+xml"
            ,"vnd.sss-ntf"
            ,"vnd.sss-dtf"
            ,"vnd.sss-cod"
            ,"vnd.pvi.ptid1"
            ,"isup"
            ,"qsig"
            ,"timestamp-query"
            ,"timestamp-reply"
            ,"vnd.pwg-xhtml-print+xml"};

    /**
     * Subtypes joined with IMAGE; their slice of allTypes starts right after the last application
     * entry, wherever the running index has reached by then.
     */
    private static String[] imageTypes = new String[]{"jpeg"
            ,"gif"
            ,"ief"
            ,"g3fax"
            ,"tiff"
            ,"cgm"
            ,"naplps"
            ,"vnd.dwg"
            ,"vnd.svf"
            ,"vnd.dxf"
            ,"png"
            ,"vnd.fpx"
            ,"vnd.net-fpx"
            ,"vnd.xiff"
            ,"prs.btif"
            ,"vnd.fastbidsheet"
            ,"vnd.wap.wbmp"
            ,"prs.pti"
            ,"vnd.cns.inf2"
            ,"vnd.mix"
            ,"vnd.fujixerox.edmics-rlc"
            ,"vnd.fujixerox.edmics-mmr"
            ,"vnd.fst"};
    /**
     * Subtypes joined with AUDIO. Names beginning with digits or capitals, such as "32kadpcm" and
     * "L16", sort before lowercase names in getAllTypes because digits and capitals have lower
     * character codes.
     */
    private static String[] audioTypes =new String[]{"basic"
            ,"32kadpcm"
            ,"vnd.qcelp"
            ,"vnd.digital-winds"
            ,"vnd.lucent.voice"
            ,"vnd.octel.sbc"
            ,"vnd.rhetorex.32kadpcm"
            ,"vnd.vmx.cvsd"
            ,"vnd.nortel.vbk"
            ,"vnd.cns.anp1"
            ,"vnd.cns.inf1"
            ,"L16"
            ,"vnd.everad.plj"
            ,"telephone-event"
            ,"tone"
            ,"prs.sid"
            ,"vnd.nuera.ecelp4800"
            ,"vnd.nuera.ecelp7470"
            ,"mpeg"
            ,"parityfec"
            ,"MP4A-LATM"
            ,"vnd.nuera.ecelp9600"
            ,"G.722.1"
            ,"mpa-robust"
            ,"vnd.cisco.nse"
            ,"DAT12"
            ,"L20"
            ,"L24"};
    /**
     * Subtypes joined with VIDEO; "mpeg" also appears among the audio subtypes, giving both
     * "audio/mpeg" and "video/mpeg".
     */
    private static String[] videoTypes =new String[]{"mpeg"
            ,"quicktime"
            ,"vnd.vivo"
            ,"vnd.motorola.video"
            ,"vnd.motorola.videop"
            ,"vnd.fvt"
            ,"pointer"
            ,"parityfec"
            ,"vnd.mpegurl"
            ,"MP4V-ES"
            ,"vnd.nokia.interleaved-multimedia"};
    /**
     * Subtypes joined with MODEL. This is the last category the initializer copies, so its entries
     * occupy the final slots of allTypes, and "iges" here and in the application list yields two
     * distinct entries.
     */
    private static String[] modelTypes =new String[]{"iges"
            ,"vrml"
            ,"mesh"
            ,"vnd.dwf"
            ,"vnd.gtw"
            ,"vnd.flatland.3dml"
            ,"vnd.vtu"
            ,"vnd.mts"
            ,"vnd.gdl"
            ,"vnd.gs-gdl"
            ,"vnd.parasolid.transmit.text"
            ,"vnd.parasolid.transmit.binary"};
    
    /**
     * Sized to the sum of the eight list lengths so every subtype gets exactly one slot. This
     * field must stay declared after the lists: static fields initialise in textual order, and
     * reading the length of a list not yet assigned would throw a NullPointerException.
     */
    private static String[] allTypes = new String[textTypes.length
                                                   + multipartTypes.length
                                                   + messageTypes.length
                                                   + applicationTypes.length
                                                   + imageTypes.length
                                                   + audioTypes.length
                                                   + videoTypes.length
                                                   + modelTypes.length];
    static {
		// at is the next free slot in allTypes and is never reset, so each loop appends after the
		// previous category; after the text, multipart and message loops it stands at 54. The
		// loops' order sets only the unsorted order, since getAllTypes sorts before returning.
		int at = 0;
		for (int i = 0; i < textTypes.length; i++, at++) {
			// For example, textTypes[0] "plain" becomes allTypes[0] = "text/plain".
			allTypes[at] = TEXT + textTypes[i];
		}
		for (int i = 0; i < multipartTypes.length; i++, at++) {
			allTypes[at] = MULTIPART + multipartTypes[i];
		}
		for (int i = 0; i < messageTypes.length; i++, at++) {
			allTypes[at] = MESSAGE + messageTypes[i];
		}
		for (int i = 0; i < applicationTypes.length; i++, at++) {
			// Application entries begin at slot 54, so "octet-stream" becomes allTypes[54] =
			// "application/octet-stream" before any sort.
			allTypes[at] = APPLICATION + applicationTypes[i];
		}
		for (int i = 0; i < imageTypes.length; i++, at++) {
			allTypes[at] = IMAGE + imageTypes[i];
		}
		for (int i = 0; i < audioTypes.length; i++, at++) {
			allTypes[at] = AUDIO + audioTypes[i];
		}
		for (int i = 0; i < videoTypes.length; i++, at++) {
			allTypes[at] = VIDEO + videoTypes[i];
		}
		for (int i = 0; i < modelTypes.length; i++, at++) {
			allTypes[at] = MODEL + modelTypes[i];
		}
    }
    
    /**
     * Returns the shared array itself, not a copy. Arrays.sort uses String natural order,
     * comparing character codes, so sorting is case-sensitive and groups entries by prefix: every
     * "application/" entry comes before the "audio/" ones, and the groups follow alphabetically by
     * top-level type.
     */
    public static String[] getAllTypes() {
    	// The sort runs on every call, even though after the first call the array is already in
    	// order; the result is the same each time.
    	Arrays.sort(allTypes);
    	return allTypes;
    }
}
