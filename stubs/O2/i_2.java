// Stand-in for the chart library's (MPAndroidChart, not served here) view-port handler: the app only hands it on.
package O2;

public class i_2 {
}
