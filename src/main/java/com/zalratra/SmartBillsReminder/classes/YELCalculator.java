/*
 * Pop-up calculator dialog that lets the user type or compute an amount and hands the result back
 * as a string. showCalculator inflates the keypad, seeds the display with the given amount and
 * wires every key to one listener; on OK it settles any pending operation before formatting the
 * display. Key presses flow through CheckButton, which edits shared state: the typed text, the
 * first operand or last result, the second operand, the pending operator, and a flag that makes
 * the next digit start a new number. In NUMBER mode only the digit, clear and backspace keys stay
 * visible, and the result is a whole number.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalratra.SmartBillsReminder.R;
import com.zalratra.yellibbaselibrary.YELCurrency;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class YELCalculator {

    /**
     * First operand, later the result of the last '='; Memory2 holds the second operand of that
     * '='.
     */
    private String Memory1 = "0";
    private String Memory2 = "0";
    /**
     * Text typed so far. updateDisplay keeps it equal to tvDisplay, except right after an
     * operator, when it is emptied while the display still shows the first operand.
     */
    private String DisplayAmount = "";
    /**
     * Pending operator caption ("x", "+", "-" or "/"). Only C clears it, so after '=' it stays set
     * and the next operator just replaces it.
     */
    private String Calc = "";
    /**
     * When true, the next digit or '.' clears the display first. It is set after '=', after C, and
     * once the keys are wired, so the first digit typed replaces the starting amount.
     */
    private boolean CalcTriggered = false;

    private View promptsView;
    public static final int CALCULATOR = 0;
    public static final int NUMBER = 1;

    TextView tvDisplay, tvCal;
    int calculatorType;

    public YELCalculator() {
        calculatorType = CALCULATOR;
    }

    public YELCalculator(int type) {
        calculatorType = type;
    }

    /**
     * Used on one-character strings by CurrencyStringToDouble; any text that parseInt rejects
     * gives false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }


    /**
     * Keeps only digits and the locale's decimal separator and turns a ',' separator into '.', so
     * grouping marks and symbols vanish. With a '.' separator "$1,234.50" becomes 1234.5, and with
     * a ',' separator "1.234,50" also becomes 1234.5. Text with no digits gives 0.0.
     */
    public Double CurrencyStringToDouble(String str) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
        char groupingSeparator = format.getDecimalFormatSymbols().getGroupingSeparator();
        format = (DecimalFormat) DecimalFormat.getInstance();
        char decimalSeparator = format.getDecimalFormatSymbols().getDecimalSeparator();

        str = str.trim();
        String db = "";
        char ch;

        for (int idx = 0; idx < str.length(); idx++) {
            ch = str.charAt(idx);
            if (isInteger("" + ch) || ch == decimalSeparator) {
                if (ch == ',' || ch == ' ') {
                    ch = '.';
                }
                db += ch;
            }
        }
        if (db.isEmpty()) db = "0.00";
        return Double.parseDouble(db);
    }

    /**
     * Needs promptsView inflated first. An empty amount starts at "0"; in CALCULATOR mode it is
     * re-parsed and reformatted through YELCurrency, and in NUMBER mode it is shown as given.
     * updateDisplay also seeds DisplayAmount, so the amount can serve as an operand.
     */
    private void InitializeCalculator(Context context, String Amount) {
        tvDisplay = (TextView) promptsView.findViewById(R.id.tvDisplay);
        tvCal = (TextView) promptsView.findViewById(R.id.tvCal);
        String am = Amount;
        if (am.isEmpty()) am = "0";
        if (calculatorType == CALCULATOR) {
            am = YELCurrency.toString(CurrencyStringToDouble(am));
        }
        tvDisplay.setText(am);
        updateDisplay(am);
    }


    /**
     * Normalizes text for parsing: "1 234,5" becomes "1234.5".
     */
    public static String cleanNumber(String number) {
        return number.replace(",", ".").replace(" ", "");
    }

    public interface OnCalculator {
        public void onApply(String value);
        public void onCancel();
    }

    /**
     * Each call inflates a new keypad and replaces promptsView, so one instance drives one visible
     * dialog at a time. Calc and the memories carry over from any earlier call.
     */
    public void showCalculator(final Activity activity, String amount, final OnCalculator onCalculator) {
        LayoutInflater liInflater = activity.getLayoutInflater();
        promptsView = liInflater.inflate(R.layout.dialog_yel_calculator, null);

        // create alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setView(promptsView);
        InitializeCalculator(activity, amount);

        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With an empty display, OK only closes the dialog.
                        if (!tvDisplay.getText().toString().isEmpty()) {
                            // Completes a typed second operand: for "5 + 3", OK first computes 8,
                            // so the result becomes "8.00".
                            if (!CalcTriggered) CheckButton("=");
                            if (tvDisplay.getText().toString().trim().isEmpty()) {
                                if (calculatorType == NUMBER)
                                    tvDisplay.setText("0");
                                else
                                    tvDisplay.setText("0.00");
                            }
                            String value = cleanNumber(tvDisplay.getText().toString().trim());
                            // String.format uses the default locale, so the decimal mark may come
                            // out as ','. In NUMBER mode the value is truncated instead: "12.9"
                            // gives "12".
                            String result = String.format("%.2f", Double.parseDouble(value));
                            if (calculatorType == NUMBER)
                                result = String.valueOf((int) Double.parseDouble(value));
                            onCalculator.onApply(result);
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                onCalculator.onCancel();
                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        InitializeButtons();
    }

    private void InitializeButtons() {
        Button btn1 = (Button) promptsView.findViewById(R.id.btn1);
        Button btn2 = (Button) promptsView.findViewById(R.id.btn2);
        Button btn3 = (Button) promptsView.findViewById(R.id.btn3);
        Button btn4 = (Button) promptsView.findViewById(R.id.btn4);
        Button btn5 = (Button) promptsView.findViewById(R.id.btn5);
        Button btn6 = (Button) promptsView.findViewById(R.id.btn6);
        Button btn7 = (Button) promptsView.findViewById(R.id.btn7);
        Button btn8 = (Button) promptsView.findViewById(R.id.btn8);
        Button btn9 = (Button) promptsView.findViewById(R.id.btn9);
        Button btn0 = (Button) promptsView.findViewById(R.id.btn0);
        Button btnAdd = (Button) promptsView.findViewById(R.id.btnAdd);
        Button btnMul = (Button) promptsView.findViewById(R.id.btnMul);
        Button btnDiv = (Button) promptsView.findViewById(R.id.btnDiv);
        Button btnMin = (Button) promptsView.findViewById(R.id.btnMin);
        Button btnEqual = (Button) promptsView.findViewById(R.id.btnEqual);
        Button btnClear = (Button) promptsView.findViewById(R.id.btnClear);
        Button btnBack = (Button) promptsView.findViewById(R.id.btnBack);
        Button btn00 = (Button) promptsView.findViewById(R.id.btn00);
        Button btnDot = (Button) promptsView.findViewById(R.id.btnDot);
        Button btnPercent = (Button) promptsView.findViewById(R.id.btnPercent);

        // All keys share one listener that dispatches on the button's caption, so the layout's
        // captions must match the strings CheckButton compares.
        View.OnClickListener listen = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button button = (Button) v;
                String caption = button.getText().toString();
                CheckButton(caption);
            }
        };

        btn1.setOnClickListener(listen);
        btn2.setOnClickListener(listen);
        btn3.setOnClickListener(listen);
        btn4.setOnClickListener(listen);
        btn5.setOnClickListener(listen);
        btn6.setOnClickListener(listen);
        btn7.setOnClickListener(listen);
        btn8.setOnClickListener(listen);
        btn9.setOnClickListener(listen);
        btn0.setOnClickListener(listen);

        btnAdd.setOnClickListener(listen);
        btnMul.setOnClickListener(listen);
        btnDiv.setOnClickListener(listen);
        btnMin.setOnClickListener(listen);
        btnEqual.setOnClickListener(listen);
        btnClear.setOnClickListener(listen);
        btnBack.setOnClickListener(listen);
        btn00.setOnClickListener(listen);
        btnDot.setOnClickListener(listen);
        btnPercent.setOnClickListener(listen);

        // Hiding these keys leaves no way to set Calc, so in NUMBER mode '=' never computes and OK
        // returns the typed digits.
        if (calculatorType == NUMBER) {
            btnAdd.setVisibility(View.GONE);
            btnMul.setVisibility(View.GONE);
            btnDiv.setVisibility(View.GONE);
            btnMin.setVisibility(View.GONE);
            btnEqual.setVisibility(View.GONE);
            btn00.setVisibility(View.GONE);
            btnDot.setVisibility(View.GONE);
            btnPercent.setVisibility(View.GONE);
        }
        CalcTriggered = true;
    }


    private void updateDisplay(String value) {
        DisplayAmount = value;
        tvDisplay.setText(value);
    }


    /**
     * Appends a key to the typed text with no leading-zero handling: "0" followed by "5" gives
     * "05", which still parses as 5.
     */
    private void JoinCaption(String Caption) {
        DisplayAmount += Caption;
        updateDisplay(DisplayAmount);
    }


    /**
     * Single state machine for all keys. It also calls itself with "=" to settle a pending
     * operation before a new operator, and showCalculator does the same on OK.
     */
    private void CheckButton(String ButtonText) {
        // "00" multiplies the typed value by 100 rather than appending zeros: "12" becomes "1200"
        // and "1.5" becomes "150.0". ".00" divides by 100.
        if (ButtonText.equals("00")) {
            if (!DisplayAmount.isEmpty()) {
                if (DisplayAmount.contains(".") || DisplayAmount.contains(",")) {
                    Double d = Double.valueOf(cleanNumber(DisplayAmount)) * 100;
                    updateDisplay(String.valueOf(d));
                } else {
                    Integer i = Integer.valueOf(cleanNumber(DisplayAmount)) * 100;
                    updateDisplay(String.valueOf(i));
                }
            }
        } else if (ButtonText.equals(".00")) {
            if (!DisplayAmount.isEmpty()) {
                Double d = Double.valueOf(cleanNumber(DisplayAmount)) / 100;
                updateDisplay(String.valueOf(d));
            }
        }

        if (ButtonText.equals("<")) {
            if (!DisplayAmount.isEmpty()) {
                DisplayAmount = DisplayAmount.substring(0, DisplayAmount.length() - 1);
                if (DisplayAmount.isEmpty())
                    updateDisplay("0");
                else
                    updateDisplay(DisplayAmount);
                // Memory1 follows the shortened first operand or result: "125" becomes "12", and
                // deleting the last digit shows and stores "0". A second operand leaves it alone.
                if (Calc.isEmpty() || CalcTriggered)
                    Memory1 = DisplayAmount;
            }
        } else if (ButtonText.toUpperCase().equals("C")) {
            updateDisplay("0");
            tvCal.setText(" ");
            Memory1 = "0";
            Memory2 = "0";
            CalcTriggered = true;
            Calc = "";
        } else if (ButtonText.equals(".")) {
            // As a digit, after an operator or a result it starts a fresh number.
            if (CalcTriggered) updateDisplay("");
            if (!DisplayAmount.contains("."))
                JoinCaption(ButtonText);
            CalcTriggered = false;
        } else if (ButtonText.equals("1") || ButtonText.equals("2") || ButtonText.equals("3") || ButtonText.equals("4") || ButtonText.equals("5") ||
                ButtonText.equals("6") || ButtonText.equals("7") || ButtonText.equals("8") || ButtonText.equals("9") || ButtonText.equals("0")) {
            if (CalcTriggered) updateDisplay("");
            JoinCaption(ButtonText);
            CalcTriggered = false;
        } else if (ButtonText.equals("x") || ButtonText.equals("+") || ButtonText.equals("-") || ButtonText.equals("/")) {
            // A pending operation is settled first, so "5 + 3 x" shows 8 and keeps it as the first
            // operand. An operator pressed right after another finds DisplayAmount empty and is
            // ignored.
            if (!DisplayAmount.isEmpty()) {
                if (!CalcTriggered) CheckButton("=");
                // Only the first operator of a run stores Memory1 and empties DisplayAmount. The
                // next digits then build the second operand while the display still shows the
                // first.
                if (Calc.isEmpty()) {
                    Calc = ButtonText;
                    Memory1 = DisplayAmount;
                    updateDisplay(Memory1);
                    DisplayAmount = "";
                } else
                    Calc = ButtonText;
            }
        } else if (ButtonText.equals("=")) {
            // Computes Memory1 Calc Memory2 and shows the expression in tvCal, for example "5 +
            // 3".
            if (!DisplayAmount.isEmpty() && !Calc.isEmpty()) {
                Memory2 = DisplayAmount;
                tvCal.setText(Memory1 + " " + Calc + " " + Memory2);
                if (!Memory1.isEmpty() && !Memory2.isEmpty()) {
                    if (Calc.equals("x")) {
                        // Whole-number operands use integer arithmetic, and multiplication uses
                        // long, so 100000 x 100000 shows 10000000000. Any '.' or ',' switches to
                        // double, and double results print like "5.0", which keeps later steps in
                        // double as well.
                        if (!Memory1.contains(".") && !Memory2.contains(".") && !Memory1.contains(",") && !Memory2.contains(",")) {
                            long a = Long.valueOf(cleanNumber(Memory1)) * Long.valueOf(cleanNumber(Memory2));
                            updateDisplay(String.valueOf(a));
                        } else {
                            Double aDouble = Double.valueOf(cleanNumber(Memory1)) * Double.valueOf(cleanNumber(Memory2));
                            updateDisplay(String.valueOf(aDouble));
                        }
                    } else if (Calc.equals("/")) {
                        if (!Memory1.contains(".") && !Memory2.contains(".") && !Memory1.contains(",") && !Memory2.contains(",")) {
                            // The integer result is kept only for exact division: "8 / 2" gives
                            // "4", "7 / 2" gives "3.5", and "7 / 0" gives "Infinity" as "7.5 / 0" does.
                            if ((Double.valueOf(Memory1) % Double.valueOf(cleanNumber(Memory2))) != 0) {
                                Double aDouble = Double.valueOf(cleanNumber(Memory1)) / Double.valueOf(cleanNumber(Memory2));
                                updateDisplay(String.valueOf(aDouble));
                            } else {
                                int a = Integer.valueOf(cleanNumber(Memory1)) / Integer.valueOf(cleanNumber(Memory2));
                                updateDisplay(String.valueOf(a));
                            }
                        } else {
                            Double aDouble = Double.valueOf(cleanNumber(Memory1)) / Double.valueOf(cleanNumber(Memory2));
                            updateDisplay(String.valueOf(aDouble));
                        }
                    } else if (Calc.equals("-")) {
                        if (!Memory1.contains(".") && !Memory2.contains(".") && !Memory1.contains(",") && !Memory2.contains(",")) {
                            int a = Integer.valueOf(cleanNumber(Memory1)) - Integer.valueOf(cleanNumber(Memory2));
                            updateDisplay(String.valueOf(a));
                        } else {
                            Double aDouble = Double.valueOf(cleanNumber(Memory1)) - Double.valueOf(cleanNumber(Memory2));
                            updateDisplay(String.valueOf(aDouble));
                        }
                    } else if (Calc.equals("+")) {
                        if (!Memory1.contains(".") && !Memory2.contains(".") && !Memory1.contains(",") && !Memory2.contains(",")) {
                            int a = Integer.valueOf(cleanNumber(Memory1)) + Integer.valueOf(cleanNumber(Memory2));
                            updateDisplay(String.valueOf(a));
                        } else {
                            Double aDouble = Double.valueOf(cleanNumber(Memory1)) + Double.valueOf(cleanNumber(Memory2));
                            updateDisplay(String.valueOf(aDouble));
                        }
                    }
                    // The result becomes the next first operand, and the flag makes the next digit
                    // start a new second operand while Calc stays set.
                    Memory1 = DisplayAmount;
                    CalcTriggered = true;
                }
            }
        }
    }
}
