package app.oid;

import asn1.ObjectIdentifier;

/**
 * Interface fields are implicitly public static final and are set in textual order. Each constant
 * must stay below the parent it branches from, because referring to a later field here fails to
 * compile.
 */
public interface NistAlgorithmIds {
    /**
     * NIST algorithms arc 2.16.840.1.101.3.4.
     */
    ObjectIdentifier nistAlgs = new ObjectIdentifier("2.16.840.1.101.3.4");

    /**
     * Arc 2 of the NIST algorithms arc and its numbered children.
     */
    ObjectIdentifier nistAlgs2 = nistAlgs.branch("2");
    /**
     * Each branch appends one arc to its parent, e.g. nistAlgs2Arc1 is 2.16.840.1.101.3.4.2.1 and
     * nistAlgs2Arc20 is 2.16.840.1.101.3.4.2.20.
     */
    ObjectIdentifier nistAlgs2Arc1 = nistAlgs2.branch("1");
    ObjectIdentifier nistAlgs2Arc2 = nistAlgs2.branch("2");
    ObjectIdentifier nistAlgs2Arc3 = nistAlgs2.branch("3");
    ObjectIdentifier nistAlgs2Arc4 = nistAlgs2.branch("4");
    ObjectIdentifier nistAlgs2Arc5 = nistAlgs2.branch("5");
    ObjectIdentifier nistAlgs2Arc6 = nistAlgs2.branch("6");
    ObjectIdentifier nistAlgs2Arc7 = nistAlgs2.branch("7");
    ObjectIdentifier nistAlgs2Arc8 = nistAlgs2.branch("8");
    ObjectIdentifier nistAlgs2Arc9 = nistAlgs2.branch("9");
    ObjectIdentifier nistAlgs2Arc10 = nistAlgs2.branch("10");
    ObjectIdentifier nistAlgs2Arc11 = nistAlgs2.branch("11");
    ObjectIdentifier nistAlgs2Arc12 = nistAlgs2.branch("12");
    ObjectIdentifier nistAlgs2Arc13 = nistAlgs2.branch("13");
    ObjectIdentifier nistAlgs2Arc14 = nistAlgs2.branch("14");
    ObjectIdentifier nistAlgs2Arc15 = nistAlgs2.branch("15");
    ObjectIdentifier nistAlgs2Arc16 = nistAlgs2.branch("16");
    ObjectIdentifier nistAlgs2Arc17 = nistAlgs2.branch("17");
    ObjectIdentifier nistAlgs2Arc18 = nistAlgs2.branch("18");
    ObjectIdentifier nistAlgs2Arc19 = nistAlgs2.branch("19");
    ObjectIdentifier nistAlgs2Arc20 = nistAlgs2.branch("20");

    /**
     * Arc 1 of the NIST algorithms arc and its numbered children.
     */
    ObjectIdentifier nistAlgs1 = nistAlgs.branch("1");
    /**
     * For example, nistAlgs1Arc2 is 2.16.840.1.101.3.4.1.2.
     */
    ObjectIdentifier nistAlgs1Arc1 = nistAlgs1.branch("1");
    ObjectIdentifier nistAlgs1Arc2 = nistAlgs1.branch("2");
    ObjectIdentifier nistAlgs1Arc3 = nistAlgs1.branch("3");
    ObjectIdentifier nistAlgs1Arc4 = nistAlgs1.branch("4");
    ObjectIdentifier nistAlgs1Arc5 = nistAlgs1.branch("5");
    ObjectIdentifier nistAlgs1Arc6 = nistAlgs1.branch("6");
    ObjectIdentifier nistAlgs1Arc7 = nistAlgs1.branch("7");
    ObjectIdentifier nistAlgs1Arc8 = nistAlgs1.branch("8");
    /**
     * Numbering jumps from 8 to 21 and from 28 to 41; no constants are defined for the arcs in
     * between.
     */
    ObjectIdentifier nistAlgs1Arc21 = nistAlgs1.branch("21");
    ObjectIdentifier nistAlgs1Arc22 = nistAlgs1.branch("22");
    ObjectIdentifier nistAlgs1Arc23 = nistAlgs1.branch("23");
    ObjectIdentifier nistAlgs1Arc24 = nistAlgs1.branch("24");
    ObjectIdentifier nistAlgs1Arc25 = nistAlgs1.branch("25");
    ObjectIdentifier nistAlgs1Arc26 = nistAlgs1.branch("26");
    ObjectIdentifier nistAlgs1Arc27 = nistAlgs1.branch("27");
    ObjectIdentifier nistAlgs1Arc28 = nistAlgs1.branch("28");
    ObjectIdentifier nistAlgs1Arc41 = nistAlgs1.branch("41");
    ObjectIdentifier nistAlgs1Arc42 = nistAlgs1.branch("42");
    ObjectIdentifier nistAlgs1Arc43 = nistAlgs1.branch("43");
    ObjectIdentifier nistAlgs1Arc44 = nistAlgs1.branch("44");
    ObjectIdentifier nistAlgs1Arc45 = nistAlgs1.branch("45");
    ObjectIdentifier nistAlgs1Arc46 = nistAlgs1.branch("46");
    ObjectIdentifier nistAlgs1Arc47 = nistAlgs1.branch("47");
    ObjectIdentifier nistAlgs1Arc48 = nistAlgs1.branch("48");

    /**
     * Arc 3 of the NIST algorithms arc.
     */
    ObjectIdentifier nistAlgs3 = nistAlgs.branch("3");

    /**
     * Same identifier as arc 3, with its numbered children.
     */
    ObjectIdentifier nistSigAlgs = nistAlgs3;
    /**
     * nistSigAlgs is the same object as nistAlgs3, so nistSigAlgsArc1 is 2.16.840.1.101.3.4.3.1,
     * which is nistAlgs3.branch("1").
     */
    ObjectIdentifier nistSigAlgsArc1 = nistSigAlgs.branch("1");
    ObjectIdentifier nistSigAlgsArc2 = nistSigAlgs.branch("2");
    ObjectIdentifier nistSigAlgsArc3 = nistSigAlgs.branch("3");
    ObjectIdentifier nistSigAlgsArc4 = nistSigAlgs.branch("4");
    ObjectIdentifier nistSigAlgsArc5 = nistSigAlgs.branch("5");
    ObjectIdentifier nistSigAlgsArc6 = nistSigAlgs.branch("6");
    ObjectIdentifier nistSigAlgsArc7 = nistSigAlgs.branch("7");
    ObjectIdentifier nistSigAlgsArc8 = nistSigAlgs.branch("8");
    ObjectIdentifier nistSigAlgsArc9 = nistSigAlgs.branch("9");
    ObjectIdentifier nistSigAlgsArc10 = nistSigAlgs.branch("10");
    ObjectIdentifier nistSigAlgsArc11 = nistSigAlgs.branch("11");
    ObjectIdentifier nistSigAlgsArc12 = nistSigAlgs.branch("12");
    ObjectIdentifier nistSigAlgsArc13 = nistSigAlgs.branch("13");
    ObjectIdentifier nistSigAlgsArc14 = nistSigAlgs.branch("14");
    ObjectIdentifier nistSigAlgsArc15 = nistSigAlgs.branch("15");
    ObjectIdentifier nistSigAlgsArc16 = nistSigAlgs.branch("16");
}
