/*
 * Holds every user-facing string as a public static, non-final field grouped by screen, so code
 * reads the current value at each use, e.g. Translation.error.errorTitle in ReportActivity's error
 * dialog. A value assigned at run time is seen by every later reader in the process, and nothing
 * here stores or restores it.
 */
package com.dorrolio.economics.models;

/**
 * All texts of the app, one nested class per screen section, in the shape the NStack localisation
 * service fills: the fields hold the English defaults until a translation replaces them.
 */
public class Translation
{
    public static class defaultSection
    {
        /**
         * Label of the only button of ReportActivity's error dialog; clicking it closes the report
         * screen.
         */
        public static String ok = "OK";
    }

    public static class error
    {
        /**
         * With connectionError, this is the title and message of ReportActivity.showErrorDialog.
         * That dialog is shown when a download fails with any code but 401, and when a call
         * succeeds without a report.
         */
        public static String errorTitle = "Something went wrong";
        public static String connectionError = "Could not connect to the server. Please check your internet connection.";
        public static String tryAgain = "Try again";
        public static String dismiss = "Dismiss";
        public static String unknown = "An unknown error occurred. Please try again later.";
        public static String tabletError = "This report could not be opened on this device.";
    }

    public static class home
    {
        public static String latestReportsFolderName = "Latest reports";
        public static String readReport = "Read report";
        public static String seeReports = "See reports";
        public static String noConnectivity = "No internet connection. Connect to see the reports of this folder.";
    }

    public static class sidemenu
    {
        public static String home = "Home";
        /**
         * The sign-in text appears three times: here and in loginDialog's dialogTitle and
         * submitButton. Each is its own key, so changing one leaves the others as they are.
         */
        public static String signin = "Sign in";
        public static String signout = "Sign out";
    }

    public static class favourites
    {
        /**
         * Names such as noResultsTitle, noConnectivity and screenTitle recur across the nested
         * classes. Each class keeps its own copy, so they never clash and may hold different
         * texts.
         */
        public static String noResultsTitle = "Favourites";
    }

    public static class searchresults
    {
        public static String startSearchMessage = "Search the reports";
        public static String noResultsTitle = "No reports found";
        public static String noResultsMessage = "Type a word from the title, subheader or summary of a report.";
        public static String noConnectivity = "No internet connection";
        public static String noConnectivityMessage = "Connect to the internet to search the reports.";
    }

    public static class loginDialog
    {
        public static String dialogTitle = "Sign in";
        public static String dialogMessage = "Sign in to read the reports for members.";
        public static String emailHint = "Email";
        public static String passwordHint = "Password";
        public static String submitButton = "Sign in";
        public static String emailInvalid = "Please enter a valid email address.";
        public static String wrongEmailError = "There is no account with this email address.";
        public static String wrongPasswordError = "The password is not correct.";
        public static String helpMessage = "Need help signing in?";
        /**
         * This sentence carries the same contact address as about.emailAddress. The two are
         * separate fields and must be changed together.
         */
        public static String helpContent = "Write to economics@publisher.example to get an account or a new password.";
    }

    public static class notifications
    {
        public static String screenTitle = "Notifications";
        public static String confirm = "Confirm";
        public static String welcomeTitle = "Welcome";
        public static String welcomeText = "Get a notification when a new report is published. Choose the folders you want to follow.";
        public static String skip = "Skip";
        public static String getStarted = "Get started";
    }

    public static class report
    {
        public static String noAssetsData = "This report has no content yet.";
        public static String reportContinues = "Continues on the next page";
        /**
         * The four saveImageDialog strings make up one dialog: its title, its question, then the
         * confirm and cancel labels.
         */
        public static String saveImageDialogTitle = "Save image";
        public static String saveImageDialogMessage = "Do you want to save this image to your device?";
        public static String saveImageDialogConfirm = "Save";
        public static String saveImageDialogCancel = "Cancel";
    }

    public static class about
    {
        public static String screenTitle = "About";
        public static String emailAddress = "economics@publisher.example";
    }

    public static class disclaimer
    {
        public static String screenTitle = "Disclaimer";
    }
}
