package app.property;

public class MortgageCalculator {

    public static double calculateRepayment(double loanAmount, double rateOfInterest, double numberOfPayment, double note){
        return calculateAmount(loanAmount/rateOfInterest,multiply(rateOfInterest, numberOfPayment),note);
    }

    private static double multiply(double rate, double nper) {
        return rate * nper;
    }
    //PMT
    private static double calculateAmount(double Pv, double Nper, double Pmt) {
        return annuityFactor(Pv, Nper, Pmt, 0, 0);
    }
    //PMT
    private static double annuityFactor(double rate,double nper,double pv,double fv,double t) {
        double Payment = 0;
        if (rate != 0) {
            Payment = (rate * (pv * Math.pow((1 + rate), nper) + fv)) / ((1 + rate * t) * (Math.pow((1 + rate), nper) - 1));
        }
        return Payment;
    }
}
