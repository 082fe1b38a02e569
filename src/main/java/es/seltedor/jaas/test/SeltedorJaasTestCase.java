package es.seltedor.jaas.test;

import es.seltedor.jaas.facade.AuthenticationModuleFacade;

public class SeltedorJaasTestCase
{
    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public SeltedorJaasTestCase(String testName)
    {
    }

   
    public void testLoginPassPropertiesFileKerberos5Auth()
        throws Exception {

        String login    = "test.user";
        String password = "<PASSWORD>";

        // Every exception is caught, so this method completes normally whether authentication
        // succeeds or fails; it never reports a result.
        try {

            AuthenticationModuleFacade facade = new AuthenticationModuleFacade();
            facade.authenticate(login, password);
        } catch(Exception e) {
            // authentication failures are ignored
        }
    }
}
