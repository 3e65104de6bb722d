/*
 * Computes a level periodic loan repayment with the spreadsheet PMT formula. The rate per period
 * is annualRate/paymentsPerYear over paymentsPerYear*years periods, with no future value and
 * payments at the end of each period.
 */
package app.property;

public class MortgageCalculator {

    public static double calculateRepayment(double annualRate, double paymentsPerYear, double years, double principal){
        return calculateAmount(annualRate/paymentsPerYear,multiply(paymentsPerYear, years),principal);
    }

    private static double multiply(double paymentsPerYear, double years) {
        return paymentsPerYear * years;
    }
    //PMT
    private static double calculateAmount(double rate, double nper, double pv) {
        return pmt(rate, nper, pv, 0, 0);
    }
    //PMT
    private static double pmt(double rate,double nper,double pv,double fv,double t) {
        double Payment = 0;
        // A zero rate returns 0. Example: 0.06 per year with 12 payments a year gives a rate of
        // 0.005; over 360 periods on 100000 this comes to about 599.55 per period.
        if (rate != 0) {
            Payment = (rate * (pv * Math.pow((1 + rate), nper) + fv)) / ((1 + rate * t) * (Math.pow((1 + rate), nper) - 1));
        }
        return Payment;
    }
}
