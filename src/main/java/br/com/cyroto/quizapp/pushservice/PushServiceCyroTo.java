/*
 * Registers the device with Google Cloud Messaging and reports the registration to the quiz
 * backend. It can also remove that registration and ask the backend to push a message to a user.
 * One shared instance holds the GCM client, the last registration id and the retry counter tries,
 * which both subscribe and sendMessage change. Each request is a form POST through
 * JSONDownLoaderMAKER to URLBASE plus a gcms path. subscribe and sendMessage run off the calling
 * thread, while unsubscribe runs on it.
 */
package br.com.cyroto.quizapp.pushservice;

import android.content.Context;
import android.os.AsyncTask;

import br.com.cyroto.quizapp.api.JSONDownLoaderMAKER;
import br.com.cyroto.quizapp.api.SmarterLogMAKER;
import br.com.cyroto.quizapp.models.UsuariosModel;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PushServiceCyroTo
{


	    private static PushServiceCyroTo pushServiceCyroTo;
        int tries;

        /**
         * Creates the shared instance lazily. Only the context from the first call is kept, and
         * later arguments are ignored.
         */
        public static PushServiceCyroTo getInstance(Context c){
            if( pushServiceCyroTo == null ){
                pushServiceCyroTo = new PushServiceCyroTo();
                pushServiceCyroTo.context = c;
            }
            return pushServiceCyroTo;
        }

		private String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
		private GoogleCloudMessaging gcm;
		private Context context;
		private String regid;

        private String URLBASE = "http://dev.backend.example/quizapp/quizweb/quiz/quiz-service-json/";

        private String urlSubscribe = "gcms/subscribe";
        private String urlUnsubscribe = "gcms/unsubscribe";
        private String urlSendMessage = "gcms/sendgcm";

        public void subscribe(final UsuariosModel u) {
			
			new AsyncTask<Void, Void, String>()
			{
                UsuariosModel user = u;
				// Runs on a background thread: it registers with GCM under PROJECT_NUMBER, stores
				// the returned id on the user and posts it to the backend. A result containing
				// "Error" tells onPostExecute that this attempt failed.
				@Override
				protected String doInBackground(Void... params) {
					String msg = "";
					try 
					{
						if (gcm == null) 
                        {
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						regid = gcm.register(PROJECT_NUMBER);
                        user.setRegister_id(regid);
						msg = "Device registered, registration ID=" + regid;
						
						//Salvando no servidor
                        saveInDVServer(user);

					} 
					catch (IOException ex) 
					{
						msg = "Error :" + ex.getMessage();
					} catch(Exception e){
                        msg = "Error trying to subscribe user on Quizz server";
                        SmarterLogMAKER.w(msg);
                    }

					return msg;
				}

				@Override
				protected void onPostExecute(String msg) 
				{
					SmarterLogMAKER.w(msg + "\n");

                    // Tenta registrar de novo, uma vez, quando o registro no GCM ou no servidor falhou
                    if(msg.contains("Error") && tries++ < 1) {
                        // Example: on a first failure tries is 0, so 0 < 1 holds, tries becomes 1
                        // and subscribe runs again. A second failure tests 1 < 1, which fails, and
                        // the else branch sets tries back to 0.
                        subscribe(user);
                    } else {
                        tries = 0;
                    }

				}
			}.execute(null, null, null);
		}
		
		
		/**
		 * Called only from the background task, so this blocking POST of usuario_id and
		 * register_id stays off the caller's thread.
		 */
		private void saveInDVServer(UsuariosModel user) {

            JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("usuario_id", user.getId()));
            postParameters.add(new BasicNameValuePair("register_id", user.getRegister_id()));

            JSONObject jsonObject = jsonDownLoader.downloaderJSONObjectPOST(URLBASE+urlSubscribe, postParameters);

            SmarterLogMAKER.w(jsonObject.toString());
        }

		/**
		 * Posts usuario_id to the unsubscribe path on the calling thread, which waits until the
		 * backend answers.
		 */
		public void unsubscribe(UsuariosModel user) {

            JSONObject jsonObject;
           try {

               SmarterLogMAKER.w("USER ID TO UNSUBSCRIBE " + user.getId());
                // Unsubscribe from user
                JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("usuario_id", user.getId()));

                jsonObject = jsonDownLoader.downloaderJSONObjectPOST(URLBASE + urlUnsubscribe, postParameters);
            } catch (Exception e){
                // Any exception repeats the whole request through a recursive call, so the method
                // returns only after a request that does not throw.
                unsubscribe(user);
                return;
            }

            // Logging the reply is kept in its own try, so a failure there is ignored instead of
            // starting another request.
            try {
                SmarterLogMAKER.w(jsonObject.toString());
            } catch (Exception ignored){
            }

		}
		
		public void sendMessage( final UsuariosModel user, final String message, final UsuariosModel sender ) {

            // Resets the counter that subscribe's retry logic also uses.
            tries = 0;

			// The POST runs on a new thread. Its reply is dropped and connection errors are
			// swallowed, so the caller gets no result.
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					  try{

                          JSONDownLoaderMAKER jsonDownLoader = new JSONDownLoaderMAKER();
                          List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                          postParameters.add(new BasicNameValuePair("usuario_id", user.getId()));
                          postParameters.add(new BasicNameValuePair("message", message));
                          postParameters.add(new BasicNameValuePair("sender_id", sender.getId()));

                          jsonDownLoader.downloaderJSONObjectPOST(URLBASE + urlSendMessage, postParameters);

                      } catch( Exception e){
					          // Ocorreu um erro de conexão aqui...
                      }

				}
			});
			thread.start();
		}

        /**
         * Wraps the raw ids in UsuariosModel objects that carry only an id, then delegates to the
         * model-based overload.
         */
        public void sendMessage( final String iduser, final String message, final String senderid ) {

            UsuariosModel user = new UsuariosModel();
            user.setId(iduser);

            UsuariosModel sender = new UsuariosModel();
            sender.setId(senderid);

            sendMessage(user, message, sender);
        }
		

}
