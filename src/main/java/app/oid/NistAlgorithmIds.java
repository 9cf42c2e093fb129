/*
 * Defines ASN.1 object identifiers under the arc 2.16.840.1.101.3.4 as constants, each built by
 * appending one number to its parent with branch. Interface fields are implicitly public static
 * final and are initialised in textual order, so each parent must be declared above its children.
 * nistSigAlgs is the same object as nistAlgs3, so the identifiers derived from it extend
 * 2.16.840.1.101.3.4.3.
 */
package app.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface NistAlgorithmIds {
    /**
     * NIST algorithms arc 2.16.840.1.101.3.4.
     */
    ASN1ObjectIdentifier nistAlgs = new ASN1ObjectIdentifier("2.16.840.1.101.3.4");

    /**
     * Arc 2 of the NIST algorithms arc and its numbered children.
     */
    ASN1ObjectIdentifier nistAlgs2 = nistAlgs.branch("2");
    /**
     * Each child appends its own number to 2.16.840.1.101.3.4.2; for example, nistAlgs2Arc5 is
     * 2.16.840.1.101.3.4.2.5.
     */
    ASN1ObjectIdentifier nistAlgs2Arc1 = nistAlgs2.branch("1");
    ASN1ObjectIdentifier nistAlgs2Arc2 = nistAlgs2.branch("2");
    ASN1ObjectIdentifier nistAlgs2Arc3 = nistAlgs2.branch("3");
    ASN1ObjectIdentifier nistAlgs2Arc4 = nistAlgs2.branch("4");
    ASN1ObjectIdentifier nistAlgs2Arc5 = nistAlgs2.branch("5");
    ASN1ObjectIdentifier nistAlgs2Arc6 = nistAlgs2.branch("6");
    ASN1ObjectIdentifier nistAlgs2Arc7 = nistAlgs2.branch("7");
    ASN1ObjectIdentifier nistAlgs2Arc8 = nistAlgs2.branch("8");
    ASN1ObjectIdentifier nistAlgs2Arc9 = nistAlgs2.branch("9");
    ASN1ObjectIdentifier nistAlgs2Arc10 = nistAlgs2.branch("10");
    ASN1ObjectIdentifier nistAlgs2Arc11 = nistAlgs2.branch("11");
    ASN1ObjectIdentifier nistAlgs2Arc12 = nistAlgs2.branch("12");
    ASN1ObjectIdentifier nistAlgs2Arc13 = nistAlgs2.branch("13");
    ASN1ObjectIdentifier nistAlgs2Arc14 = nistAlgs2.branch("14");
    ASN1ObjectIdentifier nistAlgs2Arc15 = nistAlgs2.branch("15");
    ASN1ObjectIdentifier nistAlgs2Arc16 = nistAlgs2.branch("16");
    ASN1ObjectIdentifier nistAlgs2Arc17 = nistAlgs2.branch("17");
    ASN1ObjectIdentifier nistAlgs2Arc18 = nistAlgs2.branch("18");
    ASN1ObjectIdentifier nistAlgs2Arc19 = nistAlgs2.branch("19");
    /**
     * The children of arc 2 run consecutively from 1 to 20 with no gaps.
     */
    ASN1ObjectIdentifier nistAlgs2Arc20 = nistAlgs2.branch("20");

    /**
     * Arc 1 of the NIST algorithms arc and its numbered children.
     */
    ASN1ObjectIdentifier nistAlgs1 = nistAlgs.branch("1");
    /**
     * The children of arc 1 fall into three blocks, 1 to 8, 21 to 28 and 41 to 48, and numbers
     * between the blocks have no constant; for example, nistAlgs1Arc21 is 2.16.840.1.101.3.4.1.21.
     */
    ASN1ObjectIdentifier nistAlgs1Arc1 = nistAlgs1.branch("1");
    ASN1ObjectIdentifier nistAlgs1Arc2 = nistAlgs1.branch("2");
    ASN1ObjectIdentifier nistAlgs1Arc3 = nistAlgs1.branch("3");
    ASN1ObjectIdentifier nistAlgs1Arc4 = nistAlgs1.branch("4");
    ASN1ObjectIdentifier nistAlgs1Arc5 = nistAlgs1.branch("5");
    ASN1ObjectIdentifier nistAlgs1Arc6 = nistAlgs1.branch("6");
    ASN1ObjectIdentifier nistAlgs1Arc7 = nistAlgs1.branch("7");
    ASN1ObjectIdentifier nistAlgs1Arc8 = nistAlgs1.branch("8");
    ASN1ObjectIdentifier nistAlgs1Arc21 = nistAlgs1.branch("21");
    ASN1ObjectIdentifier nistAlgs1Arc22 = nistAlgs1.branch("22");
    ASN1ObjectIdentifier nistAlgs1Arc23 = nistAlgs1.branch("23");
    ASN1ObjectIdentifier nistAlgs1Arc24 = nistAlgs1.branch("24");
    ASN1ObjectIdentifier nistAlgs1Arc25 = nistAlgs1.branch("25");
    ASN1ObjectIdentifier nistAlgs1Arc26 = nistAlgs1.branch("26");
    ASN1ObjectIdentifier nistAlgs1Arc27 = nistAlgs1.branch("27");
    ASN1ObjectIdentifier nistAlgs1Arc28 = nistAlgs1.branch("28");
    ASN1ObjectIdentifier nistAlgs1Arc41 = nistAlgs1.branch("41");
    ASN1ObjectIdentifier nistAlgs1Arc42 = nistAlgs1.branch("42");
    ASN1ObjectIdentifier nistAlgs1Arc43 = nistAlgs1.branch("43");
    ASN1ObjectIdentifier nistAlgs1Arc44 = nistAlgs1.branch("44");
    ASN1ObjectIdentifier nistAlgs1Arc45 = nistAlgs1.branch("45");
    ASN1ObjectIdentifier nistAlgs1Arc46 = nistAlgs1.branch("46");
    ASN1ObjectIdentifier nistAlgs1Arc47 = nistAlgs1.branch("47");
    ASN1ObjectIdentifier nistAlgs1Arc48 = nistAlgs1.branch("48");

    /**
     * Arc 3 of the NIST algorithms arc.
     */
    ASN1ObjectIdentifier nistAlgs3 = nistAlgs.branch("3");

    /**
     * Same identifier as arc 3, with its numbered children.
     */
    ASN1ObjectIdentifier nistSigAlgs = nistAlgs3;
    /**
     * Because nistSigAlgs refers to the same object as nistAlgs3, nistSigAlgsArc1 is
     * 2.16.840.1.101.3.4.3.1; these names are the constants declared for the children of arc 3.
     */
    ASN1ObjectIdentifier nistSigAlgsArc1 = nistSigAlgs.branch("1");
    ASN1ObjectIdentifier nistSigAlgsArc2 = nistSigAlgs.branch("2");
    ASN1ObjectIdentifier nistSigAlgsArc3 = nistSigAlgs.branch("3");
    ASN1ObjectIdentifier nistSigAlgsArc4 = nistSigAlgs.branch("4");
    ASN1ObjectIdentifier nistSigAlgsArc5 = nistSigAlgs.branch("5");
    ASN1ObjectIdentifier nistSigAlgsArc6 = nistSigAlgs.branch("6");
    ASN1ObjectIdentifier nistSigAlgsArc7 = nistSigAlgs.branch("7");
    ASN1ObjectIdentifier nistSigAlgsArc8 = nistSigAlgs.branch("8");
    ASN1ObjectIdentifier nistSigAlgsArc9 = nistSigAlgs.branch("9");
    ASN1ObjectIdentifier nistSigAlgsArc10 = nistSigAlgs.branch("10");
    ASN1ObjectIdentifier nistSigAlgsArc11 = nistSigAlgs.branch("11");
    ASN1ObjectIdentifier nistSigAlgsArc12 = nistSigAlgs.branch("12");
    ASN1ObjectIdentifier nistSigAlgsArc13 = nistSigAlgs.branch("13");
    ASN1ObjectIdentifier nistSigAlgsArc14 = nistSigAlgs.branch("14");
    ASN1ObjectIdentifier nistSigAlgsArc15 = nistSigAlgs.branch("15");
    /**
     * Arc 16 is the highest child declared under arc 3, so nistSigAlgsArc16 is
     * 2.16.840.1.101.3.4.3.16.
     */
    ASN1ObjectIdentifier nistSigAlgsArc16 = nistSigAlgs.branch("16");
}
