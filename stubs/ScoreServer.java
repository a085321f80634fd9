// Stand-in for the online score server, which is not this project's: adds up each player's points.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens on localhost (port from the first argument, 8765 by default) for GET ...?points=N,
 * adds N to the total of the player (the sending address) and prints the running total.
 */
public class ScoreServer {
   public static void main(String[] args) throws Exception {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
      Map<String, Integer> totals = new HashMap<>();
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/", exchange -> {
         String query = exchange.getRequestURI().getQuery();
         int status = 400;
         if (query != null && query.matches("points=\\d+")) {
            String player = exchange.getRemoteAddress().getAddress().getHostAddress();
            int total;
            synchronized (totals) {
               total = totals.merge(player, Integer.parseInt(query.substring(7)), Integer::sum);
            }
            System.out.println("player " + player + " sent " + query.substring(7) + ", total " + total);
            status = 200;
         }
         exchange.sendResponseHeaders(status, -1);
         exchange.close();
      });
      server.start();
      System.out.println("score server on port " + port);
   }
}
