/*
 * Holds bank lookup tables keyed by six-digit IIN strings: top-bank short names to IINs, IINs of
 * credit card banks, and IINs to logo image addresses.
 */
package com.payu.upiboltui.constants

/**
 * A linkedMapOf keeps insertion order, so iterating yields these ten banks in the order listed.
 */
val topBanksIinMap = linkedMapOf(
    "AXIS" to "607153",
    "HDFC" to "607152",
    "ICICI" to "508534",
    "KOTAK" to "607420",
    "SBI" to "508548",
    "BOB" to "606985",
    "UBI" to "508500",
    "PNB" to "508568",
    "CAN" to "508532",
    "BOI" to "508505"
)

/**
 * A plain list, so a membership check scans it in order. None of its IINs appear among the
 * top-bank IINs above.
 */
val creditCardBanksIinList = listOf(
    "170058",
    "175002",
    "175003",
    "175004",
    "170063",
    "175008",
    "175016",
    "175005",
    "175010",
    "175012",
    "176001",
    "175001",
    "175006",
    "652873",
    "175011",
    "652903",
    "175009",
    "175018",
    "175019",
    "157503",
    "175017",
    "170064", "175021",
    "175025", "175022", "608958",
    "508983", "175037", "175039", "652866",
    "175035", "607327", "175028", "175041", "175029", "175042",
    "175031", "175027", "175049", "356190", "175047", "175053", "175034"
)

/**
 * Every top-bank IIN above has an entry here, and several IINs share one image: four different
 * IINs point to the same SBI logo. The map iterates in listing order.
 */
val iinLogoMap = linkedMapOf(
    "607153" to "https://www.axisbank.com/bank_logos/axis.png", // AXIS
    "607152" to "https://www.axisbank.com/bank_logos/bank_hdfc.png", // HDFC
    "508534" to "https://www.axisbank.com/bank_logos/ICICI_logo.png", // ICICI
    "607420" to "https://www.axisbank.com/bank_logos/kotak.png", // KOTAK
    "508548" to "https://www.axisbank.com/bank_logos/sbi.png", // SBI
    "175007" to "https://www.axisbank.com/bank_logos/sbi.png", // SBI
    "111100" to "https://www.axisbank.com/bank_logos/sbi.png", // SBI
    "180023" to "https://www.axisbank.com/bank_logos/sbi.png", // SBI
    "606985" to "https://www.axisbank.com/bank_logos/bank_bob.png", // BOB
    "508500" to "https://www.axisbank.com/bank_logos/union_bank.png", // UBI
    "508568" to "https://www.axisbank.com/bank_logos/pnb.png", // PNB
    "508532" to "https://www.axisbank.com/bank_logos/canara.png", // CANARA
    "508505" to "https://www.axisbank.com/bank_logos/bank_boi.png" // BOI

)
