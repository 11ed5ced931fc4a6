/*
 * Shows one sale (or pre-sale) received through the Intent as two tabs, items and general info,
 * and keeps its InformacoesVenda node in Firebase in step with local changes. The fragments call
 * back into the increment and decrement methods, which update the in-memory Venda, write the
 * single field to Firebase and then refresh the general tab's totals. The menu drives three
 * asynchronous flows: deleting the sale and returning item quantities to product stock, finalizing
 * after a chain of validations, and printing a receipt. Printing first loads payment forms and
 * items into two fields, then imprimeA7 formats fixed-width rows and hands them to the Bluetooth
 * printer.
 */
package br.eti.mzsistemas.forcadevendas.layout.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.eti.mzsistemas.forcadevendas.R;
import br.eti.mzsistemas.forcadevendas.layout.adapter.ViewPagerAdapter;
import br.eti.mzsistemas.forcadevendas.layout.fragment.VendaGeralFragment;
import br.eti.mzsistemas.forcadevendas.layout.fragment.VendaItemFragment;
import br.eti.mzsistemas.forcadevendas.model.FormaPagamentoItem;
import br.eti.mzsistemas.forcadevendas.model.InformacoesVenda;
import br.eti.mzsistemas.forcadevendas.model.Produto;
import br.eti.mzsistemas.forcadevendas.model.StatusVenda;
import br.eti.mzsistemas.forcadevendas.model.Venda;
import br.eti.mzsistemas.forcadevendas.printer.a7.PrinterImplementation;
import br.eti.mzsistemas.forcadevendas.utils.Constants;
import br.eti.mzsistemas.forcadevendas.utils.FirebaseUtils;
import br.eti.mzsistemas.forcadevendas.utils.ProgressFactory;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityVenda extends AppCompatActivity {

    private ViewPager viewpager;
    private TabLayout tabs;
    /**
     * Created before the try block in onCreate so that every early exit and the catch can hide the
     * progress indicator.
     */
    private ProgressFactory progressFactory;
    /**
     * Deserialized from the "venda" Intent extra; every Firebase path in this activity is built
     * from its uid and pre-sale flag.
     */
    private Venda venda;
    private FirebaseUtils firebaseUtils;
    /**
     * Brazilian-format number formatter used for on-screen dialog amounts; onCreate fixes it to
     * exactly two fraction digits.
     */
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
    /**
     * Assigned anew on each print in imprimeA7 and read later by the status handler, which
     * disconnects it.
     */
    private PrinterImplementation printer;

    // thread para leitura de status da impressora
    private Handler threadHandlerReceipt = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message other than 1 polls the printer status, asking again 100 ms later on
            // this same thread while it is not 0, and then disconnects; message 1 does nothing.
            if (msg.what != 1) {
                // consulta o status da impressora até ela ficar pronta
                if (printer.getMobilePrinter().QueryPrinterStatus() != 0) {
                    sendEmptyMessageDelayed(msg.what, 100);
                    return;
                }
                printer.disconnect();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the delete, finalize and print actions handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_venda, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_excluir:
                try {
                    // Pre-sales are refused outright; only regular sales reach the confirmation
                    // dialog.
                    if (venda.getInformacoesVenda().getPreVenda()) {
                        new AlertDialog.Builder(ActivityVenda.this).setTitle("Atenção").setCancelable(false).setMessage("Não é possível excluir uma pre-venda!").setPositiveButton("Ok!", null).create().show();
                    } else {
                        new AlertDialog.Builder(ActivityVenda.this).setTitle("Atenção").setCancelable(false).setMessage("Tem certeza que deseja excluir esta venda?").setPositiveButton("Sim!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reads the sale's item list once to learn which quantities must
                                // go back to stock before the sale node is removed.
                                ActivityVenda.this.firebaseUtils.getVendasVendaItemRef(getVenda().getInformacoesVenda().getUidVenda(), getVenda().getInformacoesVenda().getPreVenda()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot snapshot) {

                                        // A sale without items has nothing to restock, so its node
                                        // is removed and the screen closes right away.
                                        if (!snapshot.exists()) {
                                            firebaseUtils.getVendasUIDRef(ActivityVenda.this.venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda()).removeValue();
                                            finish();
                                        } else {
                                            for (final DataSnapshot ds: snapshot.getChildren()) {
                                                if (!ds.exists()) {
                                                    continue;
                                                }
                                                final Produto produto = ds.getValue(Produto.class);
                                                // One full read of the products list per sale item;
                                                // the matching product is located by its code.
                                                firebaseUtils.getProdutosRef().addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot snapshot) {
                                                        // The match is written under its own key, as
                                                        // VendaItemFragment does, whatever the keys are.
                                                        for (DataSnapshot prod: snapshot.getChildren())
                                                        {
                                                            // Matches by codigo, not by key; the first product
                                                            // with the same code wins and the loop stops there.
                                                            if (produto.getCodigo().equals(prod.getValue(Produto.class).getCodigo())) {
                                                                Produto prodCheck = prod.getValue(Produto.class);
                                                                // Adds the item quantity back to the stored stock,
                                                                // e.g. estoque 10 with an item of quantidade 3
                                                                // writes 13.
                                                                firebaseUtils.getProdutosRef().child(prod.getKey()).child("estoque").setValue(prodCheck.getEstoque().intValue() + produto.getQuantidade().intValue());
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError firebaseError) {

                                                    }
                                                });

                                            }
                                            // Issued right after all restock reads are registered,
                                            // not after they return, and the activity finishes at
                                            // once.
                                            firebaseUtils.getVendasUIDRef(venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda()).removeValue();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError firebaseError) {

                                    }
                                });
                            }
                        }).setNegativeButton("Não!", null).create().show();
                    }
                } catch (Exception e) {
                    // Any exception while building the dialogs is only logged; the menu still
                    // reports the action as handled.
                    Log.e(ActivityVenda.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
                }
                break;
            case R.id.action_finalizar:
                try {
                    // Page 0 is the items fragment (added first in onCreate); its Firebase
                    // adapter's count is the number of items in the sale.
                    if (((VendaItemFragment)((ViewPagerAdapter)viewpager.getAdapter()).getItem(0)).mFirebaseAdapter.getItemCount() < 1) {
                        new AlertDialog.Builder(ActivityVenda.this).setTitle("Atenção").setCancelable(false).setMessage("É preciso adicionar ao menos um item para finalizar a venda!").setPositiveButton("Ok, vou adicionar!", null).create().show();
                    } else if (venda.getInformacoesVenda().getTotal() <= 0) {
                        new AlertDialog.Builder(ActivityVenda.this).setTitle("Atenção").setCancelable(false).setMessage("O Total do pedido não pode ser menor ou igual a R$ 0,00!").setPositiveButton("Ok!", null).create().show();
                    } else if (venda.getInformacoesVenda().obtemSaldo() > 0) {
                        new AlertDialog.Builder(ActivityVenda.this).setTitle("Atenção").setCancelable(false).setMessage(String.format("Ainda restam R$ %s a pagar do valor total de R$ %s!", numberFormat.format(venda.getInformacoesVenda().obtemSaldo()), numberFormat.format(venda.getInformacoesVenda().getTotal()))).setPositiveButton("Ok, vou ajustar!", null).create().show();
                    } else if (venda.getInformacoesVenda().getClienteVenda() == null || venda.getInformacoesVenda().getClienteVenda().getIdCliente() == null) {
                        new AlertDialog.Builder(ActivityVenda.this).setTitle("Atenção").setCancelable(false).setMessage("É preciso informar um cliente na venda!").setPositiveButton("Ok, vou informar!", null).create().show();
                    } else if (venda.getInformacoesVenda().getClienteVenda().getIdCliente() == 0 && (venda.getInformacoesVenda().getClienteVenda().getNomeNovo() == null || venda.getInformacoesVenda().getClienteVenda().getNomeNovo().isEmpty())) {
                        new AlertDialog.Builder(ActivityVenda.this).setTitle("Atenção").setCancelable(false).setMessage("Não é possível finalizar uma venda para CONSUMIDOR troque o cliente ou preencha as informações de cliente novo!").setPositiveButton("Ok, vou ajustar!", null).create().show();
                    } else {
                        new AlertDialog.Builder(ActivityVenda.this).setTitle("Atenção").setCancelable(false).setMessage("Tem certeza que deseja finalizar a venda? Não será possível editar as informações novamente!").setPositiveButton("Sim!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks the sale finalized using the enum ordinal, then writes the
                                // whole InformacoesVenda node before closing.
                                venda.getInformacoesVenda().setStatusVenda(venda.getInformacoesVenda().getPreVenda(), StatusVenda.Finalizado.ordinal());
                                atualizaInformacoesVenda(venda.getInformacoesVenda());
                                finish();
                            }
                        }).setNegativeButton("Não!", null).create().show();
                    }
                } catch (Exception e) {
                    Log.e(ActivityVenda.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
                }
                break;
            case R.id.action_imprimir :
                try {
                    // imprimir comprovante no terminal
                    firebaseUtils.getVendasFormaPagamentoVendaRef(getVenda().getInformacoesVenda().getUidVenda(), getVenda().getInformacoesVenda().getPreVenda()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            if (!snapshot.exists()) {
                                return;
                            }
                            // A fresh list on each print so entries from an earlier print are not
                            // repeated.
                            formasPagamentoImpressao = new ArrayList<>();
                            for (DataSnapshot ds: snapshot.getChildren()) {
                                if (!ds.exists()) {
                                    continue;
                                }
                                FormaPagamentoItem formaPagamentoItem = ds.getValue(FormaPagamentoItem.class);
                                // The Firebase key is not part of the stored value, so it is
                                // copied in by hand.
                                formaPagamentoItem.setUidFormaPagamentoItem(ds.getKey());
                                formasPagamentoImpressao.add(formaPagamentoItem);
                            }
                            firebaseUtils.getVendasVendaItemRef(getVenda().getInformacoesVenda().getUidVenda(), getVenda().getInformacoesVenda().getPreVenda()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if (!snapshot.exists()) {
                                        return;
                                    }
                                    produtosImpressao = new ArrayList<>();
                                    for (DataSnapshot ds: snapshot.getChildren()) {
                                        if (!ds.exists()) {
                                            continue;
                                        }
                                        Produto produto = ds.getValue(Produto.class);
                                        produtosImpressao.add(produto);
                                    }
                                    // Prints only when the Bluetooth permission is already
                                    // granted; otherwise it asks for it with PERMISSION_BLUETOOTH,
                                    // unless a rationale should be shown, in which case nothing
                                    // happens.
                                    if (ContextCompat.checkSelfPermission(ActivityVenda.this, android.Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
                                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ActivityVenda.this, android.Manifest.permission.BLUETOOTH)) {
                                            ActivityCompat.requestPermissions(ActivityVenda.this, new String[]{android.Manifest.permission.BLUETOOTH}, Constants.RequestCodes.PERMISSION_BLUETOOTH);
                                        }
                                    } else{
                                        imprimeA7();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError firebaseError) {

                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError firebaseError) {

                        }
                    });
                } catch (Exception e) {
                    Log.e(ActivityVenda.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
                }
                break;
            default :
                break;
        }
        return true;
    }

    /**
     * Filled by the print flow in onOptionsItemSelected and read by imprimeA7; null until the
     * first successful load, in which case the item section is left empty.
     */
    private List<Produto> produtosImpressao;

    /**
     * Same lifecycle as produtosImpressao, for the payment-form section of the receipt.
     */
    private List<FormaPagamentoItem> formasPagamentoImpressao;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is the one passed to requestPermissions in the print flow; the lists
        // loaded then are reused here.
        if (requestCode == Constants.RequestCodes.PERMISSION_BLUETOOTH && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            imprimeA7();
        }
    }

    // metodo para imprimir comprovante
    private void imprimeA7() {
        encerraConsultaStatus();
        printer = new PrinterImplementation();
        // On a failed connection only an error dialog is shown and nothing is sent to the printer.
        if (printer.connect(false)) {

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Header values passed in this order with TEMPLATE and TAGS to genAllByFields; client
            // name, phone and address are cut or padded to exactly 49 characters, and missing
            // preferences become empty strings.
            String fields[] = new String[] {
                    sharedPref.getString("cnpj", ""), // 1
                    sharedPref.getString("carga", ""), // 2
                    completaString(venda.getInformacoesVenda().getClienteVenda().obtemNomeCliente(), 49), // 3
                    completaString(venda.getInformacoesVenda().getClienteVenda().obtemTelefoneCliente(), 49), // 4
                    completaString(venda.getInformacoesVenda().getClienteVenda().obtemEnderecoCliente(), 49), // 5
                    new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date())
            };

            printer.genAllByFields(Constants.Printer.TEMPLATE, Constants.Printer.TAGS, fields);

            // Default-locale formatter fixed to two decimals for receipt amounts, e.g. 5 prints as
            // 5,00 in Brazilian locales.
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);

            printer.getMobilePrinter().Reset();

            // The whole body is one string with no newline characters; rows are built by padding
            // every segment to a fixed width.
            StringBuilder sb = new StringBuilder();
            printer.getMobilePrinter().Reset();

            sb.append("-----------------------------------------------");

            sb.append(completaString("Forma Pagamento: ", 49));

            if (formasPagamentoImpressao != null) {
                for (FormaPagamentoItem fpi: formasPagamentoImpressao) {
                    // Card payments print description, total and installments; other forms print
                    // description, quantity and unit value.
                    if (fpi.isCartaoDebito() || fpi.isCartaoCredito()) {
                        sb.append(completaString(String.format("%s - R$ %s / %s", fpi.getDescricao(), nf.format(fpi.getValorTotal()), fpi.getQuantidade()),49));
                    } else {
                        sb.append(completaString(String.format("%s - %s x R$ %s", fpi.getDescricao(), fpi.getQuantidade(), nf.format(fpi.getValor())),49));
                    }
                    sb.append("-----------------------------------------------");
                }
            }

            sb.append("-----------------------------------------------");

            if (produtosImpressao != null) {
                for (Produto p : produtosImpressao) {
                    String valorItem = nf.format(p.getSubTotal());
                    sb.append(completaString(" Prod.: " + p.getDescricao(), 49));
                    // Builds a 48-character row from quantity padded to 9, "(UN) X ", price padded
                    // to 14, " = " and subtotal padded to 15 (9+7+14+3+15 = 48). A subtotal longer
                    // than 10 characters loses its dots, e.g. "1.234.567,89" becomes "1234567,89".
                    sb.append(completaString(completaString(String.valueOf(p.getQuantidade()), 9) + "(UN) X " + completaString(nf.format(p.getValor()), 14) + " = " + completaString(valorItem.length() > 10 ? valorItem.replace(".", "") : valorItem, 15), 48));
                    sb.append("-----------------------------------------------");
                }
            }

            // The one-argument completaString pads to 48 but never truncates, so a long amount
            // makes the row longer.
            sb.append(completaString(" Pago                            " + nf.format(venda.getInformacoesVenda().getPago()))) ;
            sb.append(completaString(" Total                               " + nf.format(venda.getInformacoesVenda().getTotal())));
            sb.append("-----------------------------------------------");

            // A failed send of the body is printed to the log; the footer is still attempted, and
            // the success dialog needs both.
            boolean corpoEnviado = true;
            try {
                printer.getMobilePrinter().Reset();
                printer.getMobilePrinter().SendString(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
                corpoEnviado = false;
            }
            printer.getMobilePrinter().Reset();
            StringBuilder rodape = new StringBuilder();
            rodape.append("                                 EMPRESA EXEMPLO");
            rodape.append("                  (00) 0000-0000 (00) 00000-0000");
            rodape.append("                         contato@empresa.example");
            rodape.append("                             www.empresa.example");
            rodape.append("                                                ");
            // Trailing blank lines feed paper past the footer.
            rodape.append("\n\n\n\n\n");
            try {
                printer.getMobilePrinter().SendString(rodape.toString());
                if (!corpoEnviado) {
                    throw new IllegalStateException("Corpo do comprovante não enviado");
                }
                new AlertDialog.Builder(ActivityVenda.this).setTitle("Alerta").setMessage("Impressão realizada com sucesso").setPositiveButton("Ok", null).create().show();
            } catch (Exception e) {
                e.printStackTrace();
                new AlertDialog.Builder(ActivityVenda.this).setTitle("Erro").setMessage("Ocorreu um erro ao imprimir comprovante pedido").setPositiveButton("Ok", null).create().show();
            }
            // Posts message 0 at once, which starts the status poll, and message 1 after a
            // two-second sleep, which the handler ignores.
            new Thread() {
                // aguarda a impressão e então consulta o status da impressora
                public void run() {
                    threadHandlerReceipt.sendEmptyMessage(0);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    threadHandlerReceipt.sendEmptyMessage(1);

                }
            }.start();
        } else {
            new AlertDialog.Builder(ActivityVenda.this).setTitle("Erro").setMessage("Ocorreu um erro ao imprimir comprovante pedido").setPositiveButton("Ok", null).create().show();
        }
    }

    /**
     * Right-pads with spaces up to 48 characters; longer input is returned unchanged.
     */
    private String completaString(String v) {
        while (v.length() < 48) {
            v += " ";
        }
        return v;
    }

    /**
     * Returns exactly limit characters: truncates longer input and pads shorter input, e.g.
     * ("Ana", 5) gives "Ana  " and ("Fernanda", 5) gives "Ferna". A null v counts as empty.
     */
    private String completaString(String v, int limit) {
        if (v == null) {
            v = "";
        }
        if (v.length() > limit) {
            return v.substring(0, limit);
        } else {
            while (v.length() < limit) {
                v += " ";
            }
        }
        return v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception in setup is logged and the progress indicator hidden, leaving the screen
        // open in whatever state it reached.
        super.onCreate(savedInstanceState);
        progressFactory = new ProgressFactory(this);
        try {
            progressFactory.show();
            setContentView(R.layout.activity_venda);
            firebaseUtils = new FirebaseUtils(this);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(2);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(ActivityVenda.this).setTitle("Atenção").setMessage("Tem certeza que deseja sair da venda?").setCancelable(false).setPositiveButton("Sim!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("Não!", null).create().show();
                }
            });

            // Without a "venda" extra, or with a null one, there is nothing to edit, so the
            // activity closes at once.
            if (!getIntent().hasExtra("venda")) {
                progressFactory.hide();
                finish();
                return;
            }

            venda = (Venda) getIntent().getSerializableExtra("venda");
            if (venda == null) {
                progressFactory.hide();
                finish();
                return;
            }

            getSupportActionBar().setTitle(venda.getInformacoesVenda().getPreVenda() ? "Pre-Venda" : "Venda");

            viewpager = findViewById(R.id.viewpager);
            tabs = findViewById(R.id.tabs);
            // ITENS is added first and GERAL second; getVendaGeralFragment and the finalize check
            // depend on this order (indexes 1 and 0).
            ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
            VendaGeralFragment vendaGeralFragment = new VendaGeralFragment();
            VendaItemFragment vendaItemFragment = new VendaItemFragment();
            adapter.addFragment(vendaItemFragment, "ITENS");
            adapter.addFragment(vendaGeralFragment, "GERAL");
            viewpager.setAdapter(adapter);
            // Keeps both pages alive, so the fragments returned by the adapter stay usable while
            // the other tab is shown.
            viewpager.setOffscreenPageLimit(adapter.getCount());
            tabs.setupWithViewPager(viewpager);

            // gera um novo ID no Firebase para a venda
            if (!venda.getInformacoesVenda().getPreVenda() && (venda.getInformacoesVenda().getUidVenda() == null || venda.getInformacoesVenda().getUidVenda().isEmpty())) {
                String key = firebaseUtils.getVendasRef(false).push().getKey();
                venda.getInformacoesVenda().setDataVenda(System.currentTimeMillis());
                venda.getInformacoesVenda().setStatusVenda(false, StatusVenda.Aberto.ordinal());
                venda.getInformacoesVenda().setTotal(0.d);
                venda.getInformacoesVenda().setUidVenda(key);
                vendaGeralFragment.carregaClienteConsumidor(true);
            }
            firebaseUtils.getVendasUIDRef(venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda());
            firebaseUtils.getVendasInformacoesVendasRef(venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda());

            // Writes the current InformacoesVenda so the node exists under the uid before any
            // increments touch its fields.
            atualizaInformacoesVenda(venda.getInformacoesVenda());
            progressFactory.hide();
        } catch (Exception e) {
            Log.e(ActivityVenda.class.getName(), e.getMessage() != null ? e.getMessage() : "N/A");
            progressFactory.hide();
        }
    }

    @Override
    protected void onDestroy() {
        encerraConsultaStatus();
        super.onDestroy();
    }

    /**
     * Ends a status poll still waiting for the printer and releases that printer, when the screen
     * closes or a new print starts.
     */
    private void encerraConsultaStatus() {
        if (threadHandlerReceipt.hasMessages(0)) {
            threadHandlerReceipt.removeMessages(0);
            printer.disconnect();
        }
    }

    /**
     * Deletes the node and then writes the given object at the same path, so the stored node holds
     * exactly the given object's fields.
     */
    private void atualizaInformacoesVenda(InformacoesVenda informacoesVenda) {
        firebaseUtils.getVendasInformacoesVendasRef(venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda()).removeValue();
        firebaseUtils.getVendasInformacoesVendasRef(venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda()).setValue(informacoesVenda);
    }

    public Venda getVenda() {
        return venda;
    }

    public void incrementaTotalPago(Double pago) {
        // A null pago counts as 0, e.g. null plus 30 stores 30.
        if (getVenda().getInformacoesVenda().getPago() == null) {
            getVenda().getInformacoesVenda().setPago(0.d);
        }
        getVenda().getInformacoesVenda().setPago(getVenda().getInformacoesVenda().getPago() + pago);
        // Only the "pago" child is written, not the whole node, and the general tab then
        // recomputes its totals.
        firebaseUtils.getVendasInformacoesVendasRef(venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda()).child("pago").setValue(getVenda().getInformacoesVenda().getPago());
        getVendaGeralFragment().atualizaTotais();
    }

    public void decrementaTotalPago(Double pago) {
        // Expects pago to be non-null, as incrementaTotalPago leaves it; e.g. 50 minus 20 stores
        // 30.
        getVenda().getInformacoesVenda().setPago(getVenda().getInformacoesVenda().getPago() - pago);
        firebaseUtils.getVendasInformacoesVendasRef(venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda()).child("pago").setValue(getVenda().getInformacoesVenda().getPago());
        getVendaGeralFragment().atualizaTotais();
    }

    public void incrementaTotalPedido(Double total) {
        // A null total counts as 0 before adding, the same as for pago.
        if (getVenda().getInformacoesVenda().getTotal() == null) {
            getVenda().getInformacoesVenda().setTotal(0.d);
        }
        getVenda().getInformacoesVenda().setTotal(getVenda().getInformacoesVenda().getTotal() + total);
        firebaseUtils.getVendasInformacoesVendasRef(venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda()).child("total").setValue(getVenda().getInformacoesVenda().getTotal());
        getVendaGeralFragment().atualizaTotais();
    }

    public void decrementaTotalPedido(Double total) {
        // Subtracts with no floor, so removing more than the total stores a negative value.
        getVenda().getInformacoesVenda().setTotal(getVenda().getInformacoesVenda().getTotal() - total);
        firebaseUtils.getVendasInformacoesVendasRef(venda.getInformacoesVenda().getUidVenda(), venda.getInformacoesVenda().getPreVenda()).child("total").setValue(getVenda().getInformacoesVenda().getTotal());
        getVendaGeralFragment().atualizaTotais();
    }

    public VendaGeralFragment getVendaGeralFragment() {
        // Index 1 is the GERAL tab because onCreate adds ITENS first.
        return (VendaGeralFragment)((ViewPagerAdapter)viewpager.getAdapter()).getItem(1);
    }
}
