/*
 * Opens the app's SQLite database through ORMLite, first copying an asset of the same name into
 * place when no database file exists yet, then building the schema in onCreate or migrating it in
 * onUpgrade. The constructor has to run before anything touches the database: it only copies the
 * file, and the first real open then runs onCreate or onUpgrade depending on the version stored in
 * that file compared with DATABASE_VERSION. All schema work is raw SQL using CREATE TABLE IF NOT
 * EXISTS or ALTER statements whose errors are caught, so the steps tolerate tables and columns
 * that already exist. Each Dao field is filled by its getter on first use and cleared by close.
 * callInTransaction runs caller work in one ORMLite transaction on the same connection source.
 */
package br.com.melralin.repvpcs.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.model.Afastamento;
import br.com.melralin.repvpcs.model.Aplicacao;
import br.com.melralin.repvpcs.model.Campo;
import br.com.melralin.repvpcs.model.Categoria;
import br.com.melralin.repvpcs.model.CategoriaTrabalhador;
import br.com.melralin.repvpcs.model.CercaMarcacao;
import br.com.melralin.repvpcs.model.CercaTrabalhador;
import br.com.melralin.repvpcs.model.CercaVirtual;
import br.com.melralin.repvpcs.model.Classificacao;
import br.com.melralin.repvpcs.model.ClassificacaoMarcacao;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.Declaracao;
import br.com.melralin.repvpcs.model.HoraNSR;
import br.com.melralin.repvpcs.model.LogAtualizacao;
import br.com.melralin.repvpcs.model.LogLocal;
import br.com.melralin.repvpcs.model.LogMarcacaoPendente;
import br.com.melralin.repvpcs.model.MSGClassificacao;
import br.com.melralin.repvpcs.model.Marcacao;
import br.com.melralin.repvpcs.model.MarcacaoCampo;
import br.com.melralin.repvpcs.model.MarcacaoNova;
import br.com.melralin.repvpcs.model.MarcacaoPendente;
import br.com.melralin.repvpcs.model.Mensageria;
import br.com.melralin.repvpcs.model.NSRTrabalhador;
import br.com.melralin.repvpcs.model.NSRinfo;
import br.com.melralin.repvpcs.model.NumeroMarcacao;
import br.com.melralin.repvpcs.model.Opcao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoCampo;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoOpcao;
import br.com.melralin.repvpcs.model.PesquisaSatisfacaoResposta;
import br.com.melralin.repvpcs.model.QuadroHorario;
import br.com.melralin.repvpcs.model.Rastreabilidade;
import br.com.melralin.repvpcs.model.RelatorioEmail;
import br.com.melralin.repvpcs.model.Relogio;
import br.com.melralin.repvpcs.model.RelogioNSR;
import br.com.melralin.repvpcs.model.Selfie;
import br.com.melralin.repvpcs.model.Trabalhador;
import br.com.melralin.repvpcs.model.TrabalhadorSelfie;
import br.com.melralin.repvpcs.model.WebService;
import br.com.melralin.repvpcs.model_temp.Campo_TEMP;
import br.com.melralin.repvpcs.model_temp.CategoriaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.Categoria_TEMP;
import br.com.melralin.repvpcs.model_temp.CercaTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.CercaVirtual_TEMP;
import br.com.melralin.repvpcs.model_temp.Classificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.Configuracao_TEMP;
import br.com.melralin.repvpcs.model_temp.MSGClassificacao_TEMP;
import br.com.melralin.repvpcs.model_temp.Mensageria_TEMP;
import br.com.melralin.repvpcs.model_temp.NSRTrabalhador_TEMP;
import br.com.melralin.repvpcs.model_temp.NSRinfo_TEMP;
import br.com.melralin.repvpcs.model_temp.Opcao_TEMP;
import br.com.melralin.repvpcs.model_temp.QuadroHorario_TEMP;
import br.com.melralin.repvpcs.model_temp.Trabalhador_TEMP;
import br.com.melralin.repvpcs.utils.ServicoArquivo;
import br.com.melralin.repvpcs.utils.ServicoCriptografia;
import br.com.melralin.repvpcs.webrequests.HttpClient;
import br.com.praxio.repvpcs.R;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Extends ORMLite's OrmLiteSqliteOpenHelper, which builds on Android's SQLiteOpenHelper. It
 * supplies the ConnectionSource that getDao and callInTransaction use, and it calls the onCreate
 * and onUpgrade overloads below with that source.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Passed to the super constructor as the target version. On first open, SQLiteOpenHelper
     * compares it with the user_version stored in the file. A stored 0 leads to onCreate; a lower
     * number leads to onUpgrade, with that number as oldVersion and 50 as newVersion. The file is
     * then stamped 50. Raising this number is what makes a new upgrade block run on existing
     * installs.
     */
    private static final int DATABASE_VERSION = 50;
    public static boolean entreiDb = false;

    /**
     * The Integer in each Dao type is the id type ORMLite uses for queryForId, update and the
     * other id-based calls on that Dao.
     */
    private Dao<Marcacao, Integer> marcacoesDao = null;
    private Dao<MarcacaoNova, Integer> marcacoesNovasDao = null;
    private Dao<Relogio, Integer> relogiosDao = null;
    private Dao<HoraNSR, Integer> horaNSRDao = null;
    private Dao<NSRinfo_TEMP, Integer> nsrinfo_TEMPDao = null;
    private Dao<Categoria, Integer> categoriaDao = null;
    private Dao<Categoria_TEMP, Integer> categoria_TEMPDao = null;
    private Dao<Trabalhador, Integer> trabalhadorDao = null;
    private Dao<Trabalhador_TEMP, Integer> trabalhador_TEMPDao = null;
    private Dao<Classificacao, Integer> classificacaoDao = null;
    private Dao<Classificacao_TEMP, Integer> classificacao_TEMPDao = null;
    private Dao<Configuracao, Integer> configuracaoDao = null;
    private Dao<Configuracao_TEMP, Integer> configuracao_TEMPDao = null;
    private Dao<QuadroHorario, Integer> quadroHorarioDao = null;
    private Dao<QuadroHorario_TEMP, Integer> quadroHorario_TEMPDao = null;
    private Dao<ClassificacaoMarcacao, Integer> classificacaoMarcacaoDao = null;
    private Dao<CategoriaTrabalhador, Integer> categoriaTrabalhadorDao = null;
    private Dao<CategoriaTrabalhador_TEMP, Integer> categoriaTrabalhador_TEMPDao = null;
    private Dao<LogLocal, Integer> logLocalDao = null;
    private Dao<WebService, Integer> webServerDao = null;
    private Dao<NSRinfo, Integer> nsrInfoDao = null;
    private Dao<NumeroMarcacao, Integer> numeroMarcacaoDao = null;
    private Dao<NSRTrabalhador, Integer> nsrTrabalhadorDao = null;
    private Dao<NSRTrabalhador_TEMP, Integer> nsrTrabalhador_TEMPDao = null;
    private Dao<Aplicacao, Integer> aplicacaoDao = null;


    private Dao<Mensageria, Integer> mensageriaDao = null;
    private Dao<Mensageria_TEMP, Integer> mensageria_TEMPDao = null;

    private Dao<Campo, Integer> campoDao = null;
    private Dao<Campo_TEMP, Integer> campo_TEMPDao = null;

    private Dao<Opcao, Integer> opcaoDao = null;
    private Dao<Opcao_TEMP, Integer> opcao_TEMPDao = null;

    private Dao<MarcacaoCampo, Integer> marcacaoCampoDao = null;
    private Dao<MSGClassificacao, Integer> msgClassificacaoDao = null;
    private Dao<MSGClassificacao_TEMP, Integer> msgClassificacao_TEMPDao = null;

    private Dao<CercaVirtual, Integer> cercaVirtualDao = null;
    private Dao<CercaVirtual_TEMP, Integer> cercaVirtual_TEMPDao = null;

    private Dao<CercaTrabalhador, Integer> cercaTrabalhadorDao = null;
    private Dao<CercaTrabalhador_TEMP, Integer> cercaTrabalhador_TEMPDao = null;
    private Dao<CercaMarcacao, Integer> cercaMarcacaoDao = null;
    private Dao<RelatorioEmail, Integer> relatorioEmailDao = null;
    private Dao<TrabalhadorSelfie, Integer> trabalhadorSelfieDao = null;
    private Dao<MarcacaoPendente, Integer> marcacaoPendenteDao = null;
    private Dao<LogMarcacaoPendente, Integer> logMarcacaoPendenteDao = null;
    private Dao<RelogioNSR, Integer> relogioNSRDao = null;
    private Dao<Afastamento, Integer> afastamentoDao = null;
    private Dao<Selfie, Integer> selfieDao = null;

    private Dao<LogAtualizacao, Integer> logAtualizacaoDao = null;

    //tabelas para declação
    private Dao<Declaracao, Integer> declaracoesDao = null;
    private Dao<Rastreabilidade, Integer> rastreabilidadeDao = null;
    private Dao<PesquisaSatisfacao, Integer> pesquisaSatisfacaoDao = null;
    private Dao<PesquisaSatisfacaoCampo, Integer> pesquisaSatisfacaoCampoDao = null;
    private Dao<PesquisaSatisfacaoOpcao, Integer> pesquisaSatisfacaoOpcaoDao = null;
    private Dao<PesquisaSatisfacaoResposta, Integer> PesquisaSatisfacaoRespostaDao = null;

    /**
     * Kept for reading string resources after construction. backupDb builds its paths from them,
     * and onUpgrade uses them when writing errorLog entries.
     */
    private Context _context;

    /**
     * DbPath is a directory prefix and must end with a separator, because the file name from
     * R.string.DATABASE_NAME is appended to it directly: a DbPath of "dir/" and a name "x.db" give
     * "dir/x.db". The super call and the asset copy use the same concatenation, so both refer to
     * one file.
     */
    public DatabaseHelper(Context context, String DbPath) {
        // The super constructor only records the path and version. The file is not opened until
        // the first getWritableDatabase or getReadableDatabase call, so the asset copy below still
        // happens before SQLite sees the file.
        super(context, DbPath + context.getString(R.string.DATABASE_NAME), null, DATABASE_VERSION);
        _context = context;
        // Copies the asset only when nothing exists at the target path. An existing file is kept
        // as it is and goes through the version check unchanged.
        if (!checkdatabase(context, DbPath)) {
            try {
                File caminho = new File(DbPath);
                // Creates any missing parent folders, which the FileOutputStream below needs. The
                // boolean result is ignored, so a folder that already exists is fine.
                caminho.mkdirs();
                // Reads the asset with the same name as the target file. If the asset is absent,
                // open throws before any output file is made and the catch prints the trace. The
                // later first open then finds no file, so SQLite starts an empty database and
                // onCreate runs.
                InputStream entrada = context.getAssets().open(context.getString(R.string.DATABASE_NAME));

                String saida = DbPath + context.getString(R.string.DATABASE_NAME);
                OutputStream escrever = new FileOutputStream(saida);

                byte[] buffer = new byte[1024];
                int tamanhoBuffer;

                // Copies in 1024-byte chunks. read returns how many bytes it actually filled, and
                // only that many are written. The loop ends when read returns -1 at the end of the
                // stream.
                while ((tamanhoBuffer = entrada.read(buffer)) > 0) {
                    escrever.write(buffer, 0, tamanhoBuffer);
                }
                // Flushing and closing the output ensures the whole copy is on disk before
                // SQLiteOpenHelper first opens the file.
                escrever.flush();
                escrever.close();
                entrada.close();
            } catch (IOException e) {
                // Copy errors are only printed. The constructor still completes, and the helper
                // later opens whatever exists at the path.
                e.printStackTrace();
            }
        }
    }

    /**
     * Tests only that a file exists at DbPath plus the name. It does not look at size, content or
     * schema version.
     */
    private boolean checkdatabase(Context context, String DbPath) {
        String caminhoBanco = DbPath + context.getString(R.string.DATABASE_NAME);
        File arquivoBanco = new File(caminhoBanco);
        return arquivoBanco.exists();
    }

    /**
     * Copies the file at DATABASE_PATH_NEW plus the name into a Log folder under the app's files
     * directory, using FileChannel.transferFrom from position 0 for the source's full size. Any
     * exception, such as a missing source or a missing Log folder, is printed and the method
     * returns an empty string. On success it returns a string built from DATABASE_PATH_NEW, the
     * prefix "backup-" and the name.
     */
    private String backupDb() {
        File pastaBackup, bancoAtual;
        try {
            // The source is located through the DATABASE_PATH_NEW resource, not the DbPath given
            // to the constructor. This copies the open database only when both strings name the
            // same folder.
            bancoAtual = new File(_context.getString(R.string.DATABASE_PATH_NEW) + _context.getString(R.string.DATABASE_NAME));

            // The backup folder is <files dir>/<CAMINHO_LOG_CATEGORIA>/Log, rooted at the files
            // directory of the ClockService instance. A failure in this call is caught like the
            // others.
            String caminhoPastaBackup =
                    ClockService.recuperaInstancia()
                            .getFilesDir()
                            .getAbsolutePath()
                            + "/"
                            + _context.getString(R.string.CAMINHO_LOG_CATEGORIA)
                            + "/Log";

            // The folder is not created here. If it does not exist, opening the output stream
            // throws and the method returns an empty string.
            pastaBackup = new File(caminhoPastaBackup);

            File copiaBanco = new File(pastaBackup, _context.getString(R.string.DATABASE_NAME));

            FileChannel src = new FileInputStream(bancoAtual).getChannel();

            FileChannel dst = new FileOutputStream(copiaBanco)
                    .getChannel();

            // FileOutputStream truncates the target when it opens, so an older copy with the same
            // name is replaced, not appended to.
            dst.transferFrom(src, 0, src.size());

            src.close();
            dst.close();
            return _context.getString(R.string.DATABASE_PATH_NEW) + "backup-" + _context.getString(R.string.DATABASE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs only when SQLiteOpenHelper finds user_version 0, inside the transaction it opens for
     * creation. Because every table uses IF NOT EXISTS, a copied asset that already holds a table
     * keeps that table's shipped columns. Errors are caught and printed instead of thrown, so the
     * method returns normally and the file is stamped 50 even if some tables were not created.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        try {

            // The outer try covers table creation and the first seed row. One failed statement
            // skips every statement after it in this block, but the second block below still
            // runs.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Mensagerias (Id INT IDENTITY PRIMARY KEY NOT NULL,Nome TEXT)");
            // Classificacoes is referenced before it is created further down, which SQLite
            // accepts. SQLite checks REFERENCES clauses only while foreign key enforcement is on,
            // and this helper never turns it on.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MSGClassificacoes (IdMensageria INT REFERENCES Mensagerias(Id),IdClassificacao INT PRIMARY KEY REFERENCES Classificacoes(Id))");
            // SQLite reads INT IDENTITY as a type name with INTEGER affinity. Only a column
            // declared exactly INTEGER PRIMARY KEY becomes the rowid alias, so Id here gets no
            // automatic value and each insert must supply it.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Campos (Id INT IDENTITY PRIMARY KEY NOT NULL,IdMensageria INT REFERENCES Mensagerias(Id),Descricao TEXT NOT NULL,Posicao INT NOT NULL,Obrigatorio INT NOT NULL,Tipo INT NOT NULL,HoraSistema INT NULL, RegraHora INT NULL)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Opcoes (Id INT IDENTITY PRIMARY KEY NOT NULL,Descricao TEXT NOT NULL,IdCampo INT REFERENCES Campos(Id))");
            // MarcacaoCampos has no primary key, so the same IdMarcacao and IdCampo pair can be
            // stored more than once. IdCampo is TEXT, while Campos.Id has an integer type.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacaoCampos (IdMarcacao INT REFERENCES Marcacoes(Id),IdCampo TEXT NOT NULL,Valor TEXT )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercasVirtuais (Id INT PRIMARY KEY NOT NULL,Descricao TEXT NOT NULL,Latitude TEXT NOT NULL,Longitude TEXT NOT NULL,Raio INT NOT NULL )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercaTrabalhadores (IdTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),IdCerca INT NOT NULL REFERENCES CercasVirtuais(Id))");
            // Declared INTEGER PRIMARY KEY, so Id is the rowid alias. SQLite assigns the next
            // value when an insert leaves it null.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercaMarcacoes (Id INTEGER PRIMARY KEY NOT NULL,IdMarcacao INT NOT NULL REFERENCES Marcacoes(Id),IdCerca INT,TemGps INT)");
            // Same rowid-alias Id as CercaMarcacoes, so inserts may leave it null.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS RelatorioEmails (Id INTEGER PRIMARY KEY NOT NULL,IdTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),Email TEXT NOT NULL,DataInicio TEXT NOT NULL,DataFim TEXT NOT NULL,Enviado INT)");
            // TrabalhadorID is the primary key, so a second plain insert for the same id fails. It
            // has to be written as an update or a replace.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TrabalhadorSelfie (TrabalhadorID INT PRIMARY KEY NOT NULL, Indice int,Porcentagem int ,QtdSelfie int)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacoesPendentes (MarcacaoID INT PRIMARY KEY NOT NULL, Status int)");

            // The _TEMP tables repeat the column lists of their main tables, and their references
            // point at other _TEMP tables. A schema change to one table must be mirrored in its
            // twin, both here and in onUpgrade.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Mensagerias_TEMP (Id INT IDENTITY PRIMARY KEY NOT NULL,Nome TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MSGClassificacoes_TEMP (IdMensageria INT REFERENCES Mensagerias_TEMP(Id),IdClassificacao INT PRIMARY KEY REFERENCES Classificacoes_TEMP(Id))");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercasVirtuais_TEMP (Id INT PRIMARY KEY NOT NULL,Descricao TEXT NOT NULL,Latitude TEXT NOT NULL,Longitude TEXT NOT NULL,Raio INT NOT NULL )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Campos_TEMP (Id INT IDENTITY PRIMARY KEY NOT NULL,IdMensageria INT REFERENCES Mensagerias_TEMP(Id),Descricao TEXT NOT NULL,Posicao INT NOT NULL,Obrigatorio INT NOT NULL,Tipo INT NOT NULL,HoraSistema INT NULL, RegraHora INT NULL)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercaTrabalhadores_TEMP (IdTrabalhador INT NOT NULL REFERENCES Trabalhadores_TEMP(Id),IdCerca INT NOT NULL REFERENCES CercasVirtuais_TEMP(Id))");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Opcoes_TEMP (Id INT IDENTITY PRIMARY KEY NOT NULL,Descricao TEXT NOT NULL,IdCampo INT REFERENCES Campos_TEMP(Id))");

            // MarcacoesPendentes is also created above. With IF NOT EXISTS this second statement
            // does nothing.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacoesPendentes (MarcacaoID INT PRIMARY KEY NOT NULL, Status int)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS LogMarcacoesPendentes (LogMarcacaoID INT PRIMARY KEY NOT NULL, Log TEXT)");
            // This is the full current column list for MarcacoesNovas. On upgraded installs the
            // same columns arrive piecemeal: onUpgrade may create the table with fewer columns,
            // then add ProntoEnviar, LogHoraLoc, the two Tentativa counters and Fuso through
            // ALTERs. A new column therefore needs both places.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacoesNovas (Id INT PRIMARY KEY NOT NULL, Data varchar(15) NOT NULL, Hora varchar(10) NOT NULL, Enviado bool NOT NULL, VersaoAplicacao varchar(20), TipoLeitura varchar(2), Latitude varchar(20), Longitude varchar(20), NSR int NOT NULL, TrabalhadorID INT REFERENCES Trabalhadores(Id), RelogioID INT REFERENCES Relogios(Id), ClassificacaoID INT REFERENCES Classificacoes(Id), CercaVirtualID INT REFERENCES CercasVirtuais(Id),StatusTela varchar(15),ProntoEnviar INT NULL, LogHoraLoc varchar(150),TentativaServico INT default 0,TentativaEnvioMarc INT default 0,Fuso TEXT)");
            // The AUTOINCREMENT Id means ids are never reused after deletes. IdDeclaracao and
            // IdDecMobile are declared here, while onUpgrade adds them to older tables by ALTER.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Selfies (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,IdMarcMobile INT NOT NULL, IdMarcSQL INT, NomeSelfie varchar(30), IdDeclaracao INT, IdDecMobile INT, Status INT ) ");
            // Enviado defaults to the text 'false'. BOOLEAN has NUMERIC affinity and cannot turn
            // that text into a number, so rows that take the default hold the string 'false', not
            // 0. AceitouLGPD in Trabalhadores and Trabalhadores_TEMP has the same kind of default.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS SelfieFlag (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,IdTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),Imagem LONGTEXT,Flag INT NOT NULL,Enviado BOOLEAN DEFAULT 'false' )");

            // Atualizacoes has no key at all, so nothing prevents several rows for the same
            // idRelogio. status defaults to 0.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Atualizacoes(idRelogio INT,dataAtu TEXT,existeAtu INT,totalAtu INT,status INT default 0 )");
            // Id has to be supplied, because INT IDENTITY is not a rowid alias. onUpgrade's
            // version-19 step inserts a row with Id 1.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS WebServices(Id INT IDENTITY PRIMARY KEY NOT NULL,URL TEXT NOT NULL,Usuario TEXT,Senha TEXT,Prioridade INT )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Relogios(Id INT PRIMARY KEY,NumeroSerie INT NOT NULL,Descricao TEXT,CNPJ TEXT NOT NULL,IdEmpresa INT NOT NULL, NomeEmpresa TEXT NOT NULL, Cep TEXT NOT NULL, Logradouro TEXT NOT NULL, Complemento TEXT, Numero TEXT NOT NULL, Bairro TEXT NOT NULL, Cidade TEXT NOT NULL, UF TEXT TEXT NULL, CpfResponsavel TEXT NULL, NomeResponsavel TEXT NULL, EmailResponsavel TEXT, DDD TEXT, FoneResponsavel TEXT NULL, IdResponsavel INT NULL, Senha TEXT NULL, Status INT NULL )");

            // Configuracoes is a key/value table with Chave as its primary key. The INSERT OR
            // REPLACE seeds rely on that key to overwrite an existing value rather than add a
            // second row. Valor has TEXT affinity, so numbers written into it are stored as text.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Configuracoes(Chave TEXT PRIMARY KEY,Valor TEXT)");

            // Id is AUTOINCREMENT, while NSR is only NOT NULL, so the same NSR can appear in
            // several rows.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS RelogioNSRs(Id INTEGER PRIMARY KEY AUTOINCREMENT,NSR INT NOT NULL,Datahora TEXT NOT NULL,CNPJ TEXT NOT NULL,Descricao TEXT NOT NULL,LocalOperacao TEXT NOT NULL,Enviado bool NOT NULL,RelogioID INT NOT NULL)");

            // StatusTrabalhador is NOT NULL with default 1. Cargo, Foto and the three LGPD columns
            // are the ones onUpgrade adds by ALTER to older copies of this table.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Trabalhadores(Id INT PRIMARY KEY NOT NULL,Nome TEXT,PIS TEXT,Ativo bool NOT NULL,CPF TEXT NOT NULL,IdEmpresa INT NOT NULL,NomeEmpresa TEXT NOT NULL,NSR INT NOT NULL,Matricula TEXT NOT NULL,StatusTrabalhador INT NOT NULL default 1,Cargo TEXT,Foto TEXT,AceitouLGPD BOOL DEFAULT 'false',EnviouLGPD BOOL DEFAULT 0,HoraLGPD TEXT DEFAULT NULL)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Trabalhadores_TEMP(Id INT PRIMARY KEY NOT NULL,Nome TEXT,PIS TEXT,Ativo bool NOT NULL,CPF TEXT NOT NULL,IdEmpresa INT NOT NULL,NomeEmpresa TEXT NOT NULL,NSR INT NOT NULL,Matricula TEXT NOT NULL,StatusTrabalhador INT NOT NULL default 1,Cargo TEXT,Foto TEXT,AceitouLGPD BOOL DEFAULT 'false',EnviouLGPD BOOL DEFAULT 0,HoraLGPD TEXT DEFAULT NULL)");
            // NSR is the primary key, so there is one row per NSR value. Being INT rather than
            // INTEGER, it is not a rowid alias and must be given on insert.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TrabalhadorNSRs(NSR INT PRIMARY KEY,Tipo INT NOT NULL,DataHora TEXT NOT NULL,Enviado bool NOT NULL,TrabalhadorID INT NOT NULL)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TrabalhadorNSRs_TEMP(NSR INT PRIMARY KEY,Tipo INT NOT NULL,DataHora TEXT NOT NULL,Enviado bool NOT NULL,TrabalhadorID INT NOT NULL)");
            // Marcacoes names its clock column Relogio, while MarcacoesNovas and Declaracoes name
            // theirs RelogioID.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Marcacoes (Id INT PRIMARY KEY NOT NULL, Data varchar(15) NOT NULL, Hora varchar(10) NOT NULL, Enviado bool NOT NULL, VersaoAplicacao varchar(20), TipoLeitura varchar(2), Latitude varchar(20), Longitude varchar(20), NSR int NOT NULL, TrabalhadorID INT REFERENCES Trabalhadores(Id), Relogio INT REFERENCES Relogios(Id) )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS NSRinfos (Id INT PRIMARY KEY NOT NULL, NumeroNSR INT NOT NULL )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS NSRinfos_TEMP (Id INT PRIMARY KEY NOT NULL, NumeroNSR INT NOT NULL )");

            // The weekday and Notifica flags are bool columns with no default, so they stay NULL
            // unless set.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS QuadrosDeHorario (Id  INTEGER PRIMARY KEY AUTOINCREMENT , Segunda bool, Terca bool, Quarta bool, Quinta bool, Sexta bool, Sabado bool, Domingo bool, IniExp TEXT, NotificaIniExp bool, SaiAlm TEXT, NotificaSaiAlm bool, RetAlm TEXT, NotificaRetAlm bool, FimExp TEXT, NotificaFimExp bool )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS QuadrosDeHorario_TEMP (Id  INTEGER PRIMARY KEY AUTOINCREMENT , Segunda bool, Terca bool, Quarta bool, Quinta bool, Sexta bool, Sabado bool, Domingo bool, IniExp TEXT, NotificaIniExp bool, SaiAlm TEXT, NotificaSaiAlm bool, RetAlm TEXT, NotificaRetAlm bool, FimExp TEXT, NotificaFimExp bool )");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Categorias (Id INT PRIMARY KEY, Nome TEXT, DataModificacao TEXT )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Categorias_TEMP (Id INT PRIMARY KEY, Nome TEXT, DataModificacao TEXT )");

            // Classificacoes leaves Tipo without a default, while Classificacoes_TEMP gives it
            // default 0. The onUpgrade ALTERs add Tipo with default 0 to both.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Classificacoes (Id INT PRIMARY KEY, Descricao TEXT, CategoriaId INT,  Declaracao bool default 0, Tipo INT,  TempoLimit TEXT  )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Classificacoes_TEMP (Id INT PRIMARY KEY, Descricao TEXT, CategoriaId INT,  Declaracao bool default 0,  Tipo INT default 0,  TempoLimit TEXT  )");

            // IdMarcacao and IdClassificacao are plain integers with no REFERENCES clauses. Id
            // must be supplied.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS ClassificacoesMarcacoes (Id INT PRIMARY KEY, IdMarcacao INT NOT NULL, IdClassificacao INT NOT NULL )");

            // With an AUTOINCREMENT Id as the only key, the same CategoriaId and TrabalhadorId
            // pair may be stored more than once.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CategoriaTrabalhadores (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, DataModificacao TEXT, CategoriaId INT NOT NULL, TrabalhadorId INT NOT NULL )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CategoriaTrabalhadores_TEMP (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, DataModificacao TEXT, CategoriaId INT NOT NULL, TrabalhadorId INT NOT NULL )");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Configuracoes_TEMP(Chave TEXT PRIMARY KEY,Valor TEXT)");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS LogsLocais(Id INT PRIMARY KEY,Classe TEXT,Descricao TEXT,Pilha TEXT,DataHora TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Aplicacoes(Id INT PRIMARY KEY,Nome TEXT NOT NULL,Pacote TEXT NOT NULL)");

            // FusoHoraAnt and FusoHoraAtu are already declared here. On upgrade, ALTERs at the end
            // of onUpgrade add them to older tables and ignore the error when they exist.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS HoraNSRs(NSR INT PRIMARY KEY,DataHoraAnt TEXT NOT NULL,DataHoraAtu TEXT NOT NULL,Enviado bool NOT NULL,IdRelogio INT NOT NULL,FusoHoraAnt TEXT,FusoHoraAtu TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS NumerosMarcacao(Id INT PRIMARY KEY,Numero INT NOT NULL)");

            // Afastamento has no primary key. id is a plain INT, and idTrabalhador, both dates,
            // status and motivo are required.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Afastamento (id INT,idTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),dataInicio TEXT NOT NULL,dataFim TEXT NOT NULL,dataAlteracao TEXT NOT NULL,status INT NOT NULL,motivo TEXT NOT NULL)");

            //TABELAS PARA DECLARAÇÃO
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Declaracoes (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Data varchar(15) NOT NULL, Hora varchar(10) NOT NULL, Enviado bool NOT NULL, VersaoAplicacao varchar(20), TipoLeitura varchar(2), Latitude varchar(20), Longitude varchar(20), IdSQLServer int NULL, TrabalhadorID INT REFERENCES Trabalhadores(Id), RelogioID INT REFERENCES Relogios(Id), ClassificacaoID INT REFERENCES Classificacoes(Id), CercaVirtualID INT REFERENCES CercasVirtuais(Id),StatusTela varchar(15),ProntoEnviar INT NULL,IdMarcacao INT NULL)");
            // MarcacaoID references MarcacoesNovas rather than Marcacoes. Both it and RelogioID
            // may be NULL.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Rastreabilidade(IdRastreio INTEGER PRIMARY KEY AUTOINCREMENT,HoraLocal TEXT, Mensagem TEXT, FusoLocal TEXT, HoraSincronizacao TEXT, ProvedorSincronizacao TEXT, PrecisaoSincronizacao TEXT, Tipo INT, LocFicticia bool, LatLong TEXT, StatusEnvio bool, MarcacaoID INT NULL REFERENCES MarcacoesNovas(Id),RelogioID INT NULL REFERENCES Relogios(Id) )");
            // The survey tables have their own try, so a failure among them does not prevent the
            // seed row below.
            try {
                // PesquisaSatisfacao.Id is a plain INT with no key. PesquisaSatisfacaoCampo and
                // PesquisaSatisfacaoOpcao declare Id UNIQUE, so inserting the same id twice into
                // either of them fails.
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacao (Id INT,Descricao TEXT,Status INT,TempoLimite TEXT,Classificacao INT REFERENCES Classificacoes(Id))");
                // The PesquisaSatisfacao column has no type name, so SQLite gives it BLOB affinity
                // and stores values exactly as given.
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoCampo (Id INT UNIQUE,Inicia INT,Status INT,Tipo INT,Titulo TEXT,PesquisaSatisfacao REFERENCES PesquisaSatisfacao(Id))");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoOpcao (Id INT UNIQUE,ProximoCampo INT REFERENCES PesquisaSatisfacaoCampo(Id),Status INT,Texto TEXT,PesquisaSatisfacaoCampo INT REFERENCES PesquisaSatisfacaoCampo(Id))");
                // IdMarcacao and IdDeclaracao are stored in separate columns from SqlIdMarcacao
                // and SqlIdDeclaracao. Declaracao defaults to NULL, so a row that never sets it
                // holds neither true nor false.
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoResposta (Id INTEGER PRIMARY KEY AUTOINCREMENT,IdMarcacao INTEGER REFERENCES Marcacoes(Id),IdDeclaracao INTEGER REFERENCES Declaracoes(Id),IdTrabalhador INTEGER REFERENCES Trabalhadores(Id),IdPesquisa INTEGER REFERENCES PesquisaSatisfacao(Id),IdCampo INTEGER REFERENCES PesquisaSatisfacaoCampo(Id),SqlIdMarcacao INTEGER,SqlIdDeclaracao INTEGER,Titulo TEXT,Resposta TEXT,Ordem TEXT,Declaracao BOOL DEFAULT NULL,Enviado BOOL)");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoPendente (Id INTEGER PRIMARY KEY AUTOINCREMENT,IdMarcacao INTEGER REFERENCES Marcacoes(Id),IdDeclaracao INTEGER REFERENCES Declaracoes(Id),IdPesquisa INTEGER REFERENCES PesquisaSatisfacaoCampo(Id),IdTrabalhador INTEGER,TempoInicial TEXT,TempoLimite TEXT)");
                // MarcacoesSql pairs IdLocal with IdSql and has no key, so the same pair can be
                // stored twice.
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacoesSql (IdLocal INT,IdSql INT)");
            } catch (Exception e) {
                // Errors in the survey tables are printed and swallowed, and execution goes on to
                // the AtualizacaoTrabalhador seed.
                e.printStackTrace();
            }


            //Passando inicial para pegar dados
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Valor, Chave) VALUES ('01/01/1970 00:00:00', 'AtualizacaoTrabalhador')");


        } catch (Exception e) {
            e.printStackTrace();
        }
        // If Configuracoes was never created, the first insert throws and the empty catch discards
        // the error, so none of the later keys are written.
        try {
            // INSERT OR REPLACE overwrites any existing value for the same Chave, so these keys
            // are reset to these exact values whenever this runs. onUpgrade repeats the same list.
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('tres_ultimas_localizacoes', 'true') ");
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('gravar_ultima_localizacao', 'true') ");
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('sem_get_last_known_location', 'true') ");
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('bloqueio_listener_localizacao', 'true') ");
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('rejeitar_localizacao_precisao', 'true') ");
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('bloquear_network_provider', 'false') ");
            // The unquoted 20 and 10 are stored as the text '20' and '10', because Valor has TEXT
            // affinity.
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('splash_screen_tempo', 20) ");
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('tempo_atualiza_horario_na_home', 10) ");
            // Zero is stored as the text '0', in the same way as the numbers above.
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('LastTimeLocationSync_gps', 0)");
            sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('LastTimeLocationSync_network', 0)");
        } catch (Exception ex) {

        }
    }

    /**
     * SQLiteOpenHelper runs this inside its upgrade transaction, with oldVersion read from the
     * file and newVersion equal to DATABASE_VERSION. Blocks are gated by ranges of the form
     * oldVersion <= N-1 and newVersion >= N, and they run in code order, not version order.
     * Example, upgrading from 30 to 50: the blocks for 31, 32, 36 and 47 run inside the shared
     * try, then 38, 39, 44 and the final block; every earlier gate is false. When the method
     * returns normally, the file is stamped 50 even if some steps failed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Everything through the version-47 block shares one try. Any statement that is not in an
        // inner try and throws skips all later steps in this try, including the version-47 block,
        // and the error only goes to the log file.
        try {

            // These creations run on every upgrade, whatever the versions. Tables from older
            // versions therefore appear even on installs that skipped their gated block. Existing
            // tables, including their columns, are left untouched.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS TrabalhadorSelfie (TrabalhadorID INT PRIMARY KEY NOT NULL, Indice int,Porcentagem int ,QtdSelfie int)");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Mensagerias (Id INT IDENTITY PRIMARY KEY NOT NULL,Nome TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MSGClassificacoes (IdMensageria INT REFERENCES Mensagerias(Id),IdClassificacao INT PRIMARY KEY REFERENCES Classificacoes(Id))");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Campos (Id INT IDENTITY PRIMARY KEY NOT NULL,IdMensageria INT REFERENCES Mensagerias(Id),Descricao TEXT NOT NULL,Posicao INT NOT NULL,Obrigatorio INT NOT NULL,Tipo INT NOT NULL,HoraSistema INT NULL, RegraHora INT NULL)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Opcoes (Id INT IDENTITY PRIMARY KEY NOT NULL,Descricao TEXT NOT NULL,IdCampo INT REFERENCES Campos(Id))");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacaoCampos (IdMarcacao INT  REFERENCES Marcacoes(Id),IdCampo TEXT NOT NULL,Valor TEXT )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercasVirtuais (Id INT PRIMARY KEY NOT NULL,Descricao TEXT NOT NULL,Latitude TEXT NOT NULL,Longitude TEXT NOT NULL,Raio INT NOT NULL )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercaTrabalhadores (IdTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),IdCerca INT NOT NULL REFERENCES CercasVirtuais(Id))");
            // The CercaMarcacoes Id column here is declared differently from the one in onCreate.
            // The declaration that wins depends on which path created the table first.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercaMarcacoes (Id INT IDENTITY PRIMARY KEY NOT NULL,IdMarcacao INT NOT NULL REFERENCES Marcacoes(Id),IdCerca INT,TemGps INT)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Mensagerias_TEMP (Id INT IDENTITY PRIMARY KEY NOT NULL,Nome TEXT)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MSGClassificacoes_TEMP (IdMensageria INT REFERENCES Mensagerias_TEMP(Id),IdClassificacao INT PRIMARY KEY REFERENCES Classificacoes_TEMP(Id))");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercasVirtuais_TEMP (Id INT PRIMARY KEY NOT NULL,Descricao TEXT NOT NULL,Latitude TEXT NOT NULL,Longitude TEXT NOT NULL,Raio INT NOT NULL )");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Campos_TEMP (Id INT IDENTITY PRIMARY KEY NOT NULL,IdMensageria INT REFERENCES Mensagerias_TEMP(Id),Descricao TEXT NOT NULL,Posicao INT NOT NULL,Obrigatorio INT NOT NULL,Tipo INT NOT NULL,HoraSistema INT NULL, RegraHora INT NULL)");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS CercaTrabalhadores_TEMP (IdTrabalhador INT NOT NULL REFERENCES Trabalhadores_TEMP(Id),IdCerca INT NOT NULL REFERENCES CercasVirtuais_TEMP(Id))");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Opcoes_TEMP (Id INT IDENTITY PRIMARY KEY NOT NULL,Descricao TEXT NOT NULL,IdCampo INT REFERENCES Campos_TEMP(Id))");

            // Runs before the version-7 block below even though it belongs to a later version,
            // because blocks run in code order.
            if (oldVersion <= 7 && newVersion >= 8) {

                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS RelatorioEmails (Id INTEGER PRIMARY KEY NOT NULL,IdTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),Email TEXT NOT NULL,DataInicio TEXT NOT NULL,DataFim TEXT NOT NULL,Enviado INT)");
            }
            // Rewrites Data and Hora for every Marcacao row, reading through the ORMLite Dao
            // instead of sqLiteDatabase, so the Marcacao class must map onto the table as it is at
            // this point. If one row fails to parse, the ParseException ends the loop at that row.
            // Rows already updated keep the new format, and the shared catch logs the error.
            if (oldVersion <= 6 && newVersion >= 7) {
                List<Marcacao> listMarcacoes = getMarcacaoDao().queryForAll();

                for (Marcacao m : listMarcacoes) {

                    String data = m.getData();
                    String hora = m.getHora();

                    // A new SimpleDateFormat uses the default locale and lenient parsing. An
                    // out-of-range field, such as day 32, rolls over into the next month instead
                    // of failing.
                    Date dataAntigo = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(data + " " + hora);

                    // Formats the same parsed instant twice: yyyyMMdd for Data and HHmmss for
                    // Hora. For example, a Hora of 08:30:15 becomes 083015, and leading zeros are
                    // kept.
                    String dataNova = new SimpleDateFormat("yyyyMMdd").format(dataAntigo);
                    String horaNova = new SimpleDateFormat("HHmmss").format(dataAntigo);

                    m.setData(dataNova);
                    m.setHora(horaNova);
                    // Each row is written back on its own through update, which matches on the
                    // Dao's id field.
                    getMarcacaoDao().update(m);

                }
            }
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacoesPendentes (MarcacaoID INT PRIMARY KEY NOT NULL, Status int)");

            // Each ALTER has its own try: a Campos or Campos_TEMP table created just above already
            // has RegraHora, and its duplicate column error must not end the shared try.
            if (oldVersion < 11) {
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE Campos ADD RegraHora INT NULL");
                } catch (SQLiteException ex) {
                }
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE Campos_TEMP ADD RegraHora INT NULL");
                } catch (SQLiteException ex) {
                }
            }

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS LogMarcacoesPendentes (LogMarcacaoID INT PRIMARY KEY NOT NULL, Log TEXT)");

            // If MarcacoesNovas does not exist yet, it is created here without ProntoEnviar,
            // LogHoraLoc and the two Tentativa counters, which only the gated ALTERs below add.
            // Fuso is already in this list, so the ALTER for Fuso at the end fails harmlessly for
            // such a table.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacoesNovas (Id INT PRIMARY KEY NOT NULL, Data varchar(15) NOT NULL, Hora varchar(10) NOT NULL, Enviado bool NOT NULL, VersaoAplicacao varchar(20), TipoLeitura varchar(2), Latitude varchar(20), Longitude varchar(20), NSR int NOT NULL, TrabalhadorID INT REFERENCES Trabalhadores(Id), RelogioID INT REFERENCES Relogios(Id), ClassificacaoID INT REFERENCES Classificacoes(Id), CercaVirtualID INT REFERENCES CercasVirtuais(Id),StatusTela varchar(15),Fuso TEXT)");
            // Selfies gets its Id column here as in onCreate. It only applies when the table does
            // not exist yet; otherwise the existing table is kept.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Selfies (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,IdMarcMobile INT NOT NULL, IdMarcSQL INT, NomeSelfie varchar(30), Status INT ) ");

            try {
                // Runs on every upgrade. Once StatusTela exists, it throws a duplicate column
                // error. That error is passed through ServicoCriptografia.base64String and written
                // by ServicoArquivo.gravaEmArquivo as an errorLog entry under the
                // CAMINHO_LOG_CATEGORIA string.
                sqLiteDatabase.execSQL("ALTER TABLE MarcacoesNovas ADD COLUMN StatusTela varchar(15) default null");
            } catch (SQLiteException ex) {
                ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String(ex.toString()));
            }
            // Unlike most gates, this one also fires when oldVersion is exactly 18. The UPDATE
            // sets ProntoEnviar = 1 on every existing row and sits in the same try, so it is
            // skipped when the ALTER fails because the column is already there.
            if (oldVersion <= 18 && newVersion >= 18) {
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE MarcacoesNovas ADD COLUMN ProntoEnviar INT NULL");
                    sqLiteDatabase.execSQL("UPDATE MarcacoesNovas set ProntoEnviar = 1");
                } catch (SQLiteException ex) {
                    ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String(ex.toString()));
                }
            }

            if (newVersion == 19) {
                try {
                    // The URL from HttpClient.url is spliced into the SQL text between single
                    // quotes. If a row with Id 1 already exists, the insert fails with a
                    // constraint error, which is logged.
                    sqLiteDatabase.execSQL("INSERT INTO WebServices (Id, URL, Usuario, Senha, Prioridade) VALUES (1, '" + HttpClient.url + "', '', '', 1);");
                } catch (SQLiteException ex) {
                    ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String(ex.toString()));
                }
            }
            if (oldVersion <= 19 && newVersion >= 20) {
                try {
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Atualizacoes(idRelogio INT,dataAtu TEXT,existeAtu INT,totalAtu INT,status INT default 0)");
                } catch (SQLiteException ex) {
                    ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String(ex.toString()));
                }
            }
            // The catch is empty, so a failure in one of these statements silently skips the rest
            // of this try, including the Selfies Id column.
            if (newVersion >= 21 && oldVersion <= 20) {
                try {
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS WebServices(Id INT IDENTITY PRIMARY KEY NOT NULL,URL TEXT NOT NULL,Usuario TEXT,Senha TEXT,Prioridade INT )");
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Relogios(Id INT PRIMARY KEY,NumeroSerie INT NOT NULL,Descricao TEXT,CNPJ TEXT NOT NULL,IdEmpresa INT NOT NULL, NomeEmpresa TEXT NOT NULL, Cep TEXT NOT NULL, Logradouro TEXT NOT NULL, Complemento TEXT, Numero TEXT NOT NULL, Bairro TEXT NOT NULL, Cidade TEXT NOT NULL, UF TEXT TEXT NULL, CpfResponsavel TEXT NULL, NomeResponsavel TEXT NULL, EmailResponsavel TEXT, DDD TEXT, FoneResponsavel TEXT NULL, IdResponsavel INT NULL, Senha TEXT NULL, Status INT NULL )");

                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Configuracoes(Chave TEXT PRIMARY KEY,Valor TEXT)");

                    // SQLite cannot add a primary key column: a Selfies table an older upgrade
                    // created without Id gets a plain Id column, which the selfie readers need.
                    sqLiteDatabase.execSQL("ALTER TABLE Selfies ADD COLUMN Id INTEGER");
                } catch (SQLiteException ex) {
                }
            }
            if (newVersion >= 22 && oldVersion <= 21) {
                try {
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS RelogioNSRs(Id INTEGER PRIMARY KEY AUTOINCREMENT,NSR INT NOT NULL,Datahora TEXT NOT NULL,CNPJ TEXT NOT NULL,Descricao TEXT NOT NULL,LocalOperacao TEXT NOT NULL,Enviado bool NOT NULL,RelogioID INT NOT NULL)");
                } catch (Exception ex) {
                }
            }
            if (newVersion >= 23 && oldVersion <= 22) {
                try {
                    // The log text is prefixed with a message naming LogHoraLoc before encoding.
                    // This tells the entry apart from the bare StatusTela and ProntoEnviar
                    // entries.
                    sqLiteDatabase.execSQL("ALTER TABLE MarcacoesNovas ADD COLUMN LogHoraLoc varchar(150)");
                } catch (Exception ex) {
                    ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String("erro ao add LogHoraLoc " + ex.toString()));

                }
            }

            if (newVersion >= 24 && oldVersion <= 23) {
                try {
                    // Both ALTERs share one try, so if TentativaServico already exists,
                    // TentativaEnvioMarc is not attempted either. Through the default, existing
                    // rows read 0 for both.
                    sqLiteDatabase.execSQL("ALTER TABLE MarcacoesNovas ADD COLUMN TentativaServico INTEGER default 0");
                    sqLiteDatabase.execSQL("ALTER TABLE MarcacoesNovas ADD COLUMN TentativaEnvioMarc INTEGER default 0");
                } catch (Exception ex) {
                    ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String("erro ao add TentativaServico ou TentativaEnvioMarc " + ex.toString()));
                }
            }

            // A Trabalhadores table that already has StatusTrabalhador, as onCreate makes it,
            // sends a duplicate column error straight to the shared catch. The NOT NULL add is
            // accepted only because a non-null default is given, and existing rows get 1.
            if (newVersion >= 31 && oldVersion <= 30) {
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD StatusTrabalhador INT NOT NULL default 1");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD StatusTrabalhador INT NOT NULL default 1");
            }

            // Four ALTERs with no inner try. The first one that fails skips the other three.
            if (newVersion >= 32 && oldVersion <= 31) {
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD Cargo TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD Cargo TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD Foto TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD Foto TEXT");

            }

            // The blocks for 36, 38 and 44 issue the same LGPD, Classificacoes, Declaracoes and
            // Selfies changes. On an upgrade that passes through several of them, the first adds
            // the columns, and the repeats fail with duplicate column errors that their tries
            // absorb.
            if (newVersion >= 36 && oldVersion <= 35) {

                // One try covers the whole group. The first failing statement skips everything
                // after it, including the Declaracoes creation and the Selfies columns.
                try {
                    //TRABALHADOR LGPD
                    sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD AceitouLGPD BOOL DEFAULT 'false'");
                    sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD AceitouLGPD BOOL DEFAULT 'false'");
                    sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD EnviouLGPD BOOL DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD HoraLGPD TEXT DEFAULT NULL");
                    sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD EnviouLGPD BOOL DEFAULT 0");
                    sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD HoraLGPD TEXT DEFAULT NULL");
                    //SELFIE FLAG
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS SelfieFlag (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,IdTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),Imagem LONGTEXT,Flag INT NOT NULL,Enviado BOOLEAN DEFAULT 'false' )");

                    //PARA DECLARAÇAO
                    sqLiteDatabase.execSQL("ALTER TABLE Classificacoes ADD Declaracao bool default 0");
                    sqLiteDatabase.execSQL("ALTER TABLE Classificacoes ADD Tipo INT default 0");
                    sqLiteDatabase.execSQL("ALTER TABLE Classificacoes ADD TempoLimit TEXT");
                    sqLiteDatabase.execSQL("ALTER TABLE Classificacoes_TEMP ADD Declaracao bool default 0");
                    sqLiteDatabase.execSQL("ALTER TABLE Classificacoes_TEMP ADD Tipo INT default 0");
                    sqLiteDatabase.execSQL("ALTER TABLE Classificacoes_TEMP ADD TempoLimit TEXT");
                    // This Declaracoes definition has no IdMarcacao column; it is added below.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Declaracoes (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Data varchar(15) NOT NULL, Hora varchar(10) NOT NULL, Enviado bool NOT NULL, VersaoAplicacao varchar(20) , TipoLeitura varchar(2), Latitude varchar(20), Longitude varchar(20), IdSQLServer int NULL, TrabalhadorID INT REFERENCES Trabalhadores(Id), RelogioID INT REFERENCES Relogios(Id), ClassificacaoID INT REFERENCES Classificacoes(Id), CercaVirtualID INT REFERENCES CercasVirtuais(Id),StatusTela varchar(15),ProntoEnviar INT NULL)");

                    sqLiteDatabase.execSQL("ALTER TABLE Selfies ADD COLUMN IdDeclaracao INT NULL");
                    sqLiteDatabase.execSQL("ALTER TABLE Selfies ADD COLUMN IdDecMobile INT NULL");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Sits outside the inner try, so it runs whenever this block is reached. As an
                // UPDATE, it changes AtualizacaoCategoria only if that key already has a row.
                sqLiteDatabase.execSQL("UPDATE Configuracoes SET Valor = '01/01/1970 00:00:00' where Chave = 'AtualizacaoCategoria' ");
                // In its own try: when the inner try above failed before creating Declaracoes, or
                // the column is already there, the version-47 block still runs.
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE Declaracoes ADD COLUMN IdMarcacao INT NULL");
                } catch (SQLiteException ex) {
                }
            }
            if (newVersion >= 47 && oldVersion <= 46) {
                try {
                    // Uses INSERT OR REPLACE for AtualizacaoTrabalhador, so the key is created
                    // when missing. The UPDATE statements elsewhere only change keys that already
                    // exist.
                    sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Afastamento (id INT,idTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),dataInicio TEXT NOT NULL,dataFim TEXT NOT NULL,dataAlteracao TEXT NOT NULL,status INT NOT NULL,motivo TEXT NOT NULL)");
                    //forçando nova busca trabalhador
                    sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Valor, Chave)" +
                            "VALUES ('01/01/1970 00:00:00', 'AtualizacaoTrabalhador')");
                } catch (Exception ex) {

                }


            }
        } catch (Exception ex) {
            // After the log write, control continues with the blocks below. Each of them has its
            // own error handling and does not depend on whether the shared try completed.
            ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String(ex.toString()));
        }

        // NOVAS TABLES PARA DECLARAÇÃO
        if (newVersion >= 38 && oldVersion <= 37) {
            // This creation is outside any try. If it threw, the exception would leave onUpgrade,
            // SQLiteOpenHelper would roll back the whole upgrade transaction, and the file would
            // keep its old version.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Rastreabilidade(IdRastreio INTEGER PRIMARY KEY AUTOINCREMENT,HoraLocal TEXT, Mensagem TEXT, FusoLocal TEXT, HoraSincronizacao TEXT, ProvedorSincronizacao TEXT, PrecisaoSincronizacao TEXT, Tipo INT, LocFicticia bool, LatLong TEXT, StatusEnvio bool, MarcacaoID INT NULL REFERENCES MarcacoesNovas(Id),RelogioID INT NULL REFERENCES Relogios(Id) )");

            // Same single-try grouping as the version-36 block. When that block already ran in
            // this upgrade, the first ALTER fails and nothing else in this try executes.
            try {
                //TRABALHADOR LGPD
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD AceitouLGPD BOOL DEFAULT 'false'");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD AceitouLGPD BOOL DEFAULT 'false'");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD EnviouLGPD BOOL DEFAULT 0");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD HoraLGPD TEXT DEFAULT NULL");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD EnviouLGPD BOOL DEFAULT 0");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD HoraLGPD TEXT DEFAULT NULL");
                //SELFIE FLAG
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS SelfieFlag (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,IdTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),Imagem LONGTEXT,Flag INT NOT NULL,Enviado BOOLEAN DEFAULT 'false' )");

                //PARA DECLARAÇAO
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes ADD Declaracao bool default 0");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes ADD Tipo INT default 0");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes ADD TempoLimit TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes_TEMP ADD Declaracao bool default 0");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes_TEMP ADD Tipo INT default 0");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes_TEMP ADD TempoLimit TEXT");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Declaracoes (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Data varchar(15) NOT NULL, Hora varchar(10) NOT NULL, Enviado bool NOT NULL, VersaoAplicacao varchar(20) , TipoLeitura varchar(2), Latitude varchar(20), Longitude varchar(20), IdSQLServer int NULL, TrabalhadorID INT REFERENCES Trabalhadores(Id), RelogioID INT REFERENCES Relogios(Id), ClassificacaoID INT REFERENCES Classificacoes(Id), CercaVirtualID INT REFERENCES CercasVirtuais(Id),StatusTela varchar(15),ProntoEnviar INT NULL)");

                sqLiteDatabase.execSQL("ALTER TABLE Selfies ADD COLUMN IdDeclaracao INT NULL");
                sqLiteDatabase.execSQL("ALTER TABLE Selfies ADD COLUMN IdDecMobile INT NULL");

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // Normalizes the two flags so that any value other than 1 becomes 0. For example,
                // 0, 1, 2 and 'false' become 0, 1, 0 and 0, while NULL stays NULL because NULL <>
                // 1 is not true.
                sqLiteDatabase.execSQL("UPDATE Classificacoes SET Declaracao = 0 WHERE Declaracao <> 1");
                sqLiteDatabase.execSQL("UPDATE Classificacoes SET Tipo = 0 WHERE Tipo <> 1");
            } catch (Exception ex) {
                ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String(ex.toString()));

            }

        }

        // Creates the survey tables and MarcacoesSql for installs below 39, then adjusts three
        // Configuracoes keys. Because these are UPDATE statements, only keys that already have
        // rows change.
        if (newVersion >= 39 && oldVersion <= 38) {
            try {
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacao (Id INT,Descricao TEXT,Status INT,TempoLimite TEXT,Classificacao INT REFERENCES Classificacoes(Id))");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoCampo (Id INT UNIQUE,Inicia INT,Status INT,Tipo INT,Titulo TEXT,PesquisaSatisfacao REFERENCES PesquisaSatisfacao(Id))");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoOpcao (Id INT UNIQUE,ProximoCampo INT REFERENCES PesquisaSatisfacaoCampo(Id),Status INT,Texto TEXT,PesquisaSatisfacaoCampo INT REFERENCES PesquisaSatisfacaoCampo(Id))");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoResposta (Id INTEGER PRIMARY KEY AUTOINCREMENT,IdMarcacao INTEGER REFERENCES Marcacoes(Id),IdDeclaracao INTEGER REFERENCES Declaracoes(Id),IdTrabalhador INTEGER REFERENCES Trabalhadores(Id),IdPesquisa INTEGER REFERENCES PesquisaSatisfacao(Id),IdCampo INTEGER REFERENCES PesquisaSatisfacaoCampo(Id),SqlIdMarcacao INTEGER,SqlIdDeclaracao INTEGER,Titulo TEXT,Resposta TEXT,Ordem TEXT,Declaracao BOOL DEFAULT NULL,Enviado BOOL)");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacoesSql (IdLocal INT,IdSql INT)");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoPendente (Id INTEGER PRIMARY KEY AUTOINCREMENT,IdMarcacao INTEGER REFERENCES Marcacoes(Id),IdDeclaracao INTEGER REFERENCES Declaracoes(Id),IdPesquisa INTEGER REFERENCES PesquisaSatisfacaoCampo(Id),IdTrabalhador INTEGER,TempoInicial TEXT,TempoLimite TEXT)");

                sqLiteDatabase.execSQL("UPDATE Configuracoes SET Valor = '01/01/1970 00:00:00' where Chave = 'AtualizacaoCategoria' ");
                // HorarioValidoSinc and WebClockRequestValido change only if they are present. The
                // version-44 block writes the same values with INSERT OR REPLACE, so both keys
                // exist after any upgrade from below 44.
                sqLiteDatabase.execSQL("UPDATE Configuracoes SET Valor = '09/07/2021 00:00:00' where Chave = 'HorarioValidoSinc' ");
                sqLiteDatabase.execSQL("UPDATE Configuracoes SET Valor = 'true' where Chave = 'WebClockRequestValido' ");
            } catch (Exception ex) {
                ex.printStackTrace();
                ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String(ex.toString()));

            }

        }
        // Repeats the earlier schema steps, with each group in its own try so that one duplicate
        // column error does not stop the next group. Most catches are empty; only the first
        // normalization and the Declaracoes IdMarcacao ALTER write to errorLog.
        if (newVersion >= 44 && oldVersion <= 43) {
            try {
                sqLiteDatabase.execSQL("UPDATE Classificacoes SET Declaracao = 0 WHERE Declaracao <> 1");
                sqLiteDatabase.execSQL("UPDATE Classificacoes SET Tipo = 0 WHERE Tipo <> 1");
            } catch (Exception ex) {
                ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String(ex.toString()));
            }

            // Campos LGPD
            try {
                // Within a group the first failure still skips the rest. For example, when
                // AceitouLGPD is already on Trabalhadores_TEMP, none of the other five columns are
                // tried.
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD AceitouLGPD BOOL DEFAULT 'false'");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD AceitouLGPD BOOL DEFAULT 'false'");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD EnviouLGPD BOOL DEFAULT 0");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores ADD HoraLGPD TEXT DEFAULT NULL");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD EnviouLGPD BOOL DEFAULT 0");
                sqLiteDatabase.execSQL("ALTER TABLE Trabalhadores_TEMP ADD HoraLGPD TEXT DEFAULT NULL");

            } catch (Exception ex) {
            }
            // SelfieFlag
            try {
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS SelfieFlag (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,IdTrabalhador INT NOT NULL REFERENCES Trabalhadores(Id),Imagem LONGTEXT,Flag INT NOT NULL,Enviado BOOLEAN DEFAULT 'false' )");
            } catch (Exception ex) {
            }
            // Declaração Classificações
            try {
                // For a Classificacoes table built by onCreate, the first ALTER fails, so none of
                // the six, including those for Classificacoes_TEMP, are attempted.
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes ADD Declaracao bool default 0");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes ADD Tipo INT default 0");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes ADD TempoLimit TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes_TEMP ADD Declaracao bool default 0");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes_TEMP ADD Tipo INT default 0");
                sqLiteDatabase.execSQL("ALTER TABLE Classificacoes_TEMP ADD TempoLimit TEXT");
            } catch (Exception ex) {
            }
            // Tabela Declarações
            try {
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Declaracoes (Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, Data varchar(15) NOT NULL, Hora varchar(10) NOT NULL, Enviado bool NOT NULL, VersaoAplicacao varchar(20) , TipoLeitura varchar(2), Latitude varchar(20), Longitude varchar(20), IdSQLServer int NULL, TrabalhadorID INT REFERENCES Trabalhadores(Id), RelogioID INT REFERENCES Relogios(Id), ClassificacaoID INT REFERENCES Classificacoes(Id), CercaVirtualID INT REFERENCES CercasVirtuais(Id),StatusTela varchar(15),ProntoEnviar INT NULL)");
            } catch (Exception ex) {
            }
            //Coluns Declarações
            try {
                sqLiteDatabase.execSQL("ALTER TABLE Selfies ADD COLUMN IdDeclaracao INT NULL");
                sqLiteDatabase.execSQL("ALTER TABLE Selfies ADD COLUMN IdDecMobile INT NULL");
            } catch (Exception ex) {
            }
            // Alteração Declarações
            try {
                // This failure is logged. Upgrades whose Declaracoes already has IdMarcacao, from
                // onCreate or the version-36 block, therefore leave a duplicate column entry in
                // errorLog.
                sqLiteDatabase.execSQL("ALTER TABLE Declaracoes ADD COLUMN IdMarcacao INT NULL");

            } catch (Exception ex) {
                ServicoArquivo.gravaEmArquivo(_context.getString(R.string.CAMINHO_LOG_CATEGORIA), "errorLog", ServicoCriptografia.base64String(ex.toString()));
            }
            // UPDATE
            try {
                sqLiteDatabase.execSQL("UPDATE Configuracoes SET Valor = '01/01/1970 00:00:00' where Chave = 'AtualizacaoCategoria' ");
            } catch (Exception ex) {
            }
            // Corrige - 1 desconsiderar updates
            try {
                sqLiteDatabase.execSQL("UPDATE Classificacoes SET Declaracao = 0 WHERE Declaracao <> 1");
            } catch (Exception ex) {
            }
            // Tabela Rastreabilidade
            try {
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Rastreabilidade(IdRastreio INTEGER PRIMARY KEY AUTOINCREMENT,HoraLocal TEXT, Mensagem TEXT, FusoLocal TEXT, HoraSincronizacao TEXT, ProvedorSincronizacao TEXT, PrecisaoSincronizacao TEXT, Tipo INT, LocFicticia bool, LatLong TEXT, StatusEnvio bool, MarcacaoID INT NULL REFERENCES MarcacoesNovas(Id),RelogioID INT NULL REFERENCES Relogios(Id) )");
            } catch (Exception ex) {
            }
            // Corrige - 2 desconsiderar updates
            try {
                // Repeats the update above and also normalizes Tipo. NULL values are left as they
                // are, as in the version-38 block.
                sqLiteDatabase.execSQL("UPDATE Classificacoes SET Declaracao = 0 WHERE Declaracao <> 1");
                sqLiteDatabase.execSQL("UPDATE Classificacoes SET Tipo = 0 WHERE Tipo <> 1");
            } catch (Exception ex) {
            }
            // Tabelas Pesquisa de satisfação
            try {
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacao (Id INT,Descricao TEXT,Status INT,TempoLimite TEXT,Classificacao INT REFERENCES Classificacoes(Id))");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoCampo (Id INT UNIQUE,Inicia INT,Status INT,Tipo INT,Titulo TEXT,PesquisaSatisfacao REFERENCES PesquisaSatisfacao(Id))");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoOpcao (Id INT UNIQUE,ProximoCampo INT REFERENCES PesquisaSatisfacaoCampo(Id),Status INT,Texto TEXT,PesquisaSatisfacaoCampo INT REFERENCES PesquisaSatisfacaoCampo(Id))");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoResposta (Id INTEGER PRIMARY KEY AUTOINCREMENT,IdMarcacao INTEGER REFERENCES Marcacoes(Id),IdDeclaracao INTEGER REFERENCES Declaracoes(Id),IdTrabalhador INTEGER REFERENCES Trabalhadores(Id),IdPesquisa INTEGER REFERENCES PesquisaSatisfacao(Id),IdCampo INTEGER REFERENCES PesquisaSatisfacaoCampo(Id),SqlIdMarcacao INTEGER,SqlIdDeclaracao INTEGER,Titulo TEXT,Resposta TEXT,Ordem TEXT,Declaracao BOOL DEFAULT NULL,Enviado BOOL)");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS MarcacoesSql (IdLocal INT,IdSql INT)");
                sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS PesquisaSatisfacaoPendente (Id INTEGER PRIMARY KEY AUTOINCREMENT,IdMarcacao INTEGER REFERENCES Marcacoes(Id),IdDeclaracao INTEGER REFERENCES Declaracoes(Id),IdPesquisa INTEGER REFERENCES PesquisaSatisfacaoCampo(Id),IdTrabalhador INTEGER,TempoInicial TEXT,TempoLimite TEXT)");
            } catch (Exception ex) {
            }
            // Alterações de configuração
            try {
                sqLiteDatabase.execSQL("UPDATE Configuracoes SET Valor = '01/01/1970 00:00:00' where Chave = 'AtualizacaoCategoria' ");
                // INSERT OR REPLACE guarantees these keys exist afterwards. usarTravasHorario is
                // stored exactly as the text 'False', with a capital F, and AptoBaterPonto as
                // 'true'.
                sqLiteDatabase.execSQL("INSERT or replace into Configuracoes(Chave, Valor) VALUES('HorarioValidoSinc','09/07/2021 00:00:00')");
                sqLiteDatabase.execSQL("INSERT or replace into Configuracoes(Chave, Valor) VALUES('WebClockRequestValido','true')");
                sqLiteDatabase.execSQL("INSERT or replace into Configuracoes(Chave, Valor) VALUES('AptoBaterPonto','true')");
                sqLiteDatabase.execSQL("INSERT or replace into Configuracoes(Chave, Valor) VALUES('usarTravasHorario','False')");
            } catch (Exception ex) {
            }
        }
        // condição sempre verdadeira: executa em toda atualização
        if (newVersion > 49 || newVersion <= 50) {

            // The INSERT OR REPLACE lines reset the location and timing keys to the values
            // onCreate writes, discarding any changes made since. The UPDATE lines touch
            // AtualizacaoPSelfie and AtualizacaoRelogio only if those keys exist.
            try {
                sqLiteDatabase.execSQL("UPDATE Configuracoes SET Valor = '01/01/1970 00:00:00' where Chave = 'AtualizacaoPSelfie' ");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('tres_ultimas_localizacoes', 'true') ");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('gravar_ultima_localizacao', 'true') ");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('sem_get_last_known_location', 'true') ");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('bloqueio_listener_localizacao', 'true') ");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('rejeitar_localizacao_precisao', 'true') ");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('bloquear_network_provider', 'false') ");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('splash_screen_tempo', 20) ");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('tempo_atualiza_horario_na_home', 10) ");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('LastTimeLocationSync_gps', 0)");
                sqLiteDatabase.execSQL("INSERT OR REPLACE INTO Configuracoes (Chave, Valor) VALUES ('LastTimeLocationSync_network', 0)");

                sqLiteDatabase.execSQL("UPDATE Configuracoes SET Valor = '01/01/1970 00:00:00' where Chave = 'AtualizacaoPSelfie' ");
                sqLiteDatabase.execSQL("UPDATE Configuracoes SET Valor = '01/01/1970 00:00:00' where Chave = 'AtualizacaoRelogio' ");
                try {
                    // Each ALTER has its own try, because HoraNSRs tables built by onCreate
                    // already have FusoHoraAnt and FusoHoraAtu. The duplicate column error is
                    // ignored.
                    sqLiteDatabase.execSQL("ALTER TABLE HoraNSRs ADD COLUMN FusoHoraAnt TEXT");
                } catch (Exception ex) {
                }
                try {
                    sqLiteDatabase.execSQL("ALTER TABLE HoraNSRs ADD COLUMN FusoHoraAtu TEXT");
                } catch (Exception ex) {
                }
                // This is the last statement in the try, so its duplicate column error on tables
                // that already have Fuso skips nothing.
                sqLiteDatabase.execSQL("ALTER TABLE MarcacoesNovas ADD COLUMN Fuso TEXT");
            } catch (Exception e) {
            }

        }
    }

    /**
     * Creates the Dao through ORMLite's getDao on the first call and caches it in the field. If
     * getDao throws SQLException, the trace is printed, the field stays null and null is returned,
     * so callers must handle null; the next call tries again. The check is not synchronized, so
     * two threads making the first call together may each create one, and the last assignment
     * wins. onUpgrade's version-7 step also calls this, which caches the Dao during the upgrade.
     */
    public Dao<Marcacao, Integer> getMarcacaoDao() {
        if (marcacoesDao == null) {
            try {
                marcacoesDao = getDao(Marcacao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return marcacoesDao;
    }

    /**
     * Same lazy pattern as getMarcacaoDao: the first successful getDao is cached, and a failure
     * returns null and is retried on the next call.
     */
    public Dao<MarcacaoNova, Integer> getMarcacaoNovaDao() {
        if (marcacoesNovasDao == null) {
            try {
                marcacoesNovasDao = getDao(MarcacaoNova.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return marcacoesNovasDao;
    }

    /**
     * Returns null for as long as getDao keeps failing for Selfie. Once it succeeds, the same
     * instance is returned until close.
     */
    public Dao<Selfie, Integer> getSelfieDao() {
        if (selfieDao == null) {
            try {
                selfieDao = getDao(Selfie.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return selfieDao;
    }

    /**
     * The same instance is returned until close clears the field. A caller that kept an older
     * reference still holds a Dao bound to the connection source that close shut.
     */
    public Dao<Relogio, Integer> getRelogioDao() {
        if (relogiosDao == null) {
            try {
                relogiosDao = getDao(Relogio.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return relogiosDao;
    }

    public Dao<HoraNSR, Integer> gethoraNSRDao() {
        if (horaNSRDao == null) {
            try {
                horaNSRDao = getDao(HoraNSR.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return horaNSRDao;
    }

    /**
     * _TEMP getters have fields of their own, so creating this Dao does not create the one for
     * NSRinfo, and the reverse.
     */
    public Dao<NSRinfo_TEMP, Integer> getNSRinfo_TEMPDao() {
        if (nsrinfo_TEMPDao == null) {
            try {
                nsrinfo_TEMPDao = getDao(NSRinfo_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return nsrinfo_TEMPDao;
    }

    /**
     * Lazily cached. A SQLException from getDao is printed and swallowed rather than thrown to the
     * caller.
     */
    public Dao<Categoria, Integer> getCategoriaDao() {
        if (categoriaDao == null) {
            try {
                categoriaDao = getDao(Categoria.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return categoriaDao;
    }

    public Dao<Categoria_TEMP, Integer> getCategoria_TEMPDao() {
        if (categoria_TEMPDao == null) {
            try {
                categoria_TEMPDao = getDao(Categoria_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return categoria_TEMPDao;
    }

    /**
     * Same caching rule: null after a failed getDao, then a fresh attempt on the next call.
     */
    public Dao<QuadroHorario, Integer> getQuadroHorarioDao() {
        if (quadroHorarioDao == null) {
            try {
                quadroHorarioDao = getDao(QuadroHorario.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return quadroHorarioDao;
    }

    public Dao<QuadroHorario_TEMP, Integer> getQuadroHorario_TEMPDao() {
        if (quadroHorario_TEMPDao == null) {
            try {
                quadroHorario_TEMPDao = getDao(QuadroHorario_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return quadroHorario_TEMPDao;
    }

    /**
     * Every Dao from these getters is built on this helper's connection source, so its calls take
     * part in transactions started through callInTransaction.
     */
    public Dao<Trabalhador, Integer> getTrabalhadorDao() {
        if (trabalhadorDao == null) {
            try {
                trabalhadorDao = getDao(Trabalhador.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return trabalhadorDao;
    }

    public Dao<Trabalhador_TEMP, Integer> getTrabalhador_TEMPDao() {
        if (trabalhador_TEMPDao == null) {
            try {
                trabalhador_TEMPDao = getDao(Trabalhador_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return trabalhador_TEMPDao;
    }

    /**
     * Lazily cached like the others. Nothing here checks that the table's columns match the class;
     * a mismatch shows up only when a query runs.
     */
    public Dao<Classificacao, Integer> getClassificacaoDao() {
        if (classificacaoDao == null) {
            try {
                classificacaoDao = getDao(Classificacao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return classificacaoDao;
    }

    public Dao<Classificacao_TEMP, Integer> getClassificacao_TEMPDao() {
        if (classificacao_TEMPDao == null) {
            try {
                classificacao_TEMPDao = getDao(Classificacao_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return classificacao_TEMPDao;
    }

    /**
     * Lazily cached. getDao does not run any SQL statements, so this returns a Dao even before
     * onCreate has made the tables, and errors appear at the first query.
     */
    public Dao<Configuracao, Integer> getConfiguracaoDao() {
        if (configuracaoDao == null) {
            try {
                configuracaoDao = getDao(Configuracao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return configuracaoDao;
    }

    public Dao<Configuracao_TEMP, Integer> getConfiguracao_TEMPDao() {
        if (configuracao_TEMPDao == null) {
            try {
                configuracao_TEMPDao = getDao(Configuracao_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return configuracao_TEMPDao;
    }

    public Dao<ClassificacaoMarcacao, Integer> getClassificacaoMarcacaoDao() {
        if (classificacaoMarcacaoDao == null) {
            try {
                classificacaoMarcacaoDao = getDao(ClassificacaoMarcacao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return classificacaoMarcacaoDao;
    }

    public Dao<CategoriaTrabalhador, Integer> getCategoriaTrabalhadorDao() {
        if (categoriaTrabalhadorDao == null) {
            try {
                categoriaTrabalhadorDao = getDao(CategoriaTrabalhador.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return categoriaTrabalhadorDao;
    }

    public Dao<CategoriaTrabalhador_TEMP, Integer> getCategoriaTrabalhador_TEMPDao() {
        if (categoriaTrabalhador_TEMPDao == null) {
            try {
                categoriaTrabalhador_TEMPDao = getDao(CategoriaTrabalhador_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return categoriaTrabalhador_TEMPDao;
    }

    public Dao<LogLocal, Integer> getLogLocalDao() {
        if (logLocalDao == null) {
            try {
                logLocalDao = getDao(LogLocal.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return logLocalDao;
    }

    /**
     * The field is named webServerDao, and this getter returns the Dao for WebService built on the
     * first successful call.
     */
    public Dao<WebService, Integer> getWebServerDao() {
        if (webServerDao == null) {
            try {
                webServerDao = getDao(WebService.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return webServerDao;
    }

    public Dao<Aplicacao, Integer> getAplicacaoDao() {
        if (aplicacaoDao == null) {
            try {
                aplicacaoDao = getDao(Aplicacao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return aplicacaoDao;
    }

    /**
     * Lazily cached; the _TEMP counterpart below has its own field and getter.
     */
    public Dao<NSRTrabalhador, Integer> getNsrTrabalhadorDao() {
        if (nsrTrabalhadorDao == null) {
            try {
                nsrTrabalhadorDao = getDao(NSRTrabalhador.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return nsrTrabalhadorDao;
    }

    public Dao<NSRTrabalhador_TEMP, Integer> getNsrTrabalhador_TEMPDao() {
        if (nsrTrabalhador_TEMPDao == null) {
            try {
                nsrTrabalhador_TEMPDao = getDao(NSRTrabalhador_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return nsrTrabalhador_TEMPDao;
    }

    public Dao<NSRinfo, Integer> getNsrInfoDao() {
        if (nsrInfoDao == null) {
            try {
                nsrInfoDao = getDao(NSRinfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return nsrInfoDao;
    }

    /**
     * Same pattern: returns null after a failed getDao and tries again on the next call.
     */
    public Dao<NumeroMarcacao, Integer> getNumeroMarcacaoDao() {
        if (numeroMarcacaoDao == null) {
            try {
                numeroMarcacaoDao = getDao(NumeroMarcacao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return numeroMarcacaoDao;
    }

    public Dao<Mensageria, Integer> getMensageriaDao() {
        if (mensageriaDao == null) {
            try {
                mensageriaDao = getDao(Mensageria.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mensageriaDao;
    }

    public Dao<Mensageria_TEMP, Integer> getMensageria_TEMPDao() {
        if (mensageria_TEMPDao == null) {
            try {
                mensageria_TEMPDao = getDao(Mensageria_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mensageria_TEMPDao;
    }

    /**
     * Lazily cached. close resets this field and the Campo_TEMP one together with all the rest.
     */
    public Dao<Campo, Integer> getCampoDao() {
        if (campoDao == null) {
            try {
                campoDao = getDao(Campo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return campoDao;
    }

    public Dao<Campo_TEMP, Integer> getCampo_TEMPDao() {
        if (campo_TEMPDao == null) {
            try {
                campo_TEMPDao = getDao(Campo_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return campo_TEMPDao;
    }

    public Dao<Opcao, Integer> getOpcaoDao() {
        if (opcaoDao == null) {
            try {
                opcaoDao = getDao(Opcao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return opcaoDao;
    }

    public Dao<Opcao_TEMP, Integer> getOpcao_TEMPDao() {
        if (opcao_TEMPDao == null) {
            try {
                opcao_TEMPDao = getDao(Opcao_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return opcao_TEMPDao;
    }

    /**
     * Returns the cached instance once getDao has succeeded. Until then, each call repeats the
     * attempt.
     */
    public Dao<MarcacaoCampo, Integer> getMarcacaoCampoDao() {
        if (marcacaoCampoDao == null) {
            try {
                marcacaoCampoDao = getDao(MarcacaoCampo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return marcacaoCampoDao;
    }

    public Dao<MSGClassificacao, Integer> getMSGClassificacaoDao() {
        if (msgClassificacaoDao == null) {
            try {
                msgClassificacaoDao = getDao(MSGClassificacao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return msgClassificacaoDao;
    }

    public Dao<MSGClassificacao_TEMP, Integer> getMSGClassificacao_TEMPDao() {
        if (msgClassificacao_TEMPDao == null) {
            try {
                msgClassificacao_TEMPDao = getDao(MSGClassificacao_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return msgClassificacao_TEMPDao;
    }

    /**
     * Lazily cached like the others; the Dao for CercaVirtual_TEMP is separate.
     */
    public Dao<CercaVirtual, Integer> getCercaVirtualDao() {
        if (cercaVirtualDao == null) {
            try {
                cercaVirtualDao = getDao(CercaVirtual.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cercaVirtualDao;
    }

    public Dao<CercaVirtual_TEMP, Integer> getCercaVirtual_TEMPDao() {
        if (cercaVirtual_TEMPDao == null) {
            try {
                cercaVirtual_TEMPDao = getDao(CercaVirtual_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cercaVirtual_TEMPDao;
    }

    public Dao<CercaTrabalhador, Integer> getCercaTrabalhadorDao() {
        if (cercaTrabalhadorDao == null) {
            try {
                cercaTrabalhadorDao = getDao(CercaTrabalhador.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cercaTrabalhadorDao;
    }

    public Dao<CercaTrabalhador_TEMP, Integer> getCercaTrabalhador_TEMPDao() {
        if (cercaTrabalhador_TEMPDao == null) {
            try {
                cercaTrabalhador_TEMPDao = getDao(CercaTrabalhador_TEMP.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cercaTrabalhador_TEMPDao;
    }

    public Dao<CercaMarcacao, Integer> getCercaMarcacaoDao() {
        if (cercaMarcacaoDao == null) {
            try {
                cercaMarcacaoDao = getDao(CercaMarcacao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cercaMarcacaoDao;
    }

    public Dao<RelatorioEmail, Integer> getRelatorioEmailDao() {
        if (relatorioEmailDao == null) {
            try {
                relatorioEmailDao = getDao(RelatorioEmail.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return relatorioEmailDao;
    }

    public Dao<TrabalhadorSelfie, Integer> getTrabalhadorSelfieDao() {
        if (trabalhadorSelfieDao == null) {
            try {
                trabalhadorSelfieDao = getDao(TrabalhadorSelfie.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return trabalhadorSelfieDao;
    }

    /**
     * Same caching rule: null on failure, retried on the next call.
     */
    public Dao<MarcacaoPendente, Integer> getMarcacaoPendenteDao() {
        if (marcacaoPendenteDao == null) {
            try {
                marcacaoPendenteDao = getDao(MarcacaoPendente.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return marcacaoPendenteDao;
    }

    public Dao<LogMarcacaoPendente, Integer> getLogMarcacaoPendenteDao() {
        if (logMarcacaoPendenteDao == null) {
            try {
                logMarcacaoPendenteDao = getDao(LogMarcacaoPendente.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return logMarcacaoPendenteDao;
    }

    public Dao<RelogioNSR, Integer> getRelogioNSRDao() {
        if (relogioNSRDao == null) {
            try {
                relogioNSRDao = getDao(RelogioNSR.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return relogioNSRDao;
    }

    /**
     * Lazily cached. A SQLException from getDao is printed and the method returns null.
     */
    public Dao<Afastamento, Integer> getAfastamentoDao() {
        if (afastamentoDao == null) {
            try {
                afastamentoDao = getDao(Afastamento.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return afastamentoDao;
    }

    public Dao<LogAtualizacao, Integer> getLogAtualizacaoDao() {
        if (logAtualizacaoDao == null) {
            try {
                logAtualizacaoDao = getDao(LogAtualizacao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return logAtualizacaoDao;
    }

    //DAO PARA DECLARAÇÃO E  RASTREABILIDADE
    public Dao<Declaracao, Integer> getDeclaracoesDao() {
        if (declaracoesDao == null) {
            try {
                declaracoesDao = getDao(Declaracao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return declaracoesDao;
    }

    public Dao<Rastreabilidade, Integer> getRastreabilidadeDao() {
        if (rastreabilidadeDao == null) {
            try {
                rastreabilidadeDao = getDao(Rastreabilidade.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rastreabilidadeDao;
    }

    /**
     * Lazily cached. getDao does not create the survey tables, which come only from onCreate or
     * the version-39 and version-44 upgrade blocks.
     */
    public Dao<PesquisaSatisfacao, Integer> getPesquisaSatisfacaoDao() {
        if (pesquisaSatisfacaoDao == null) {
            try {
                pesquisaSatisfacaoDao = getDao(PesquisaSatisfacao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return pesquisaSatisfacaoDao;
    }

    public Dao<PesquisaSatisfacaoCampo, Integer> getPesquisaSatisfacaoCampoDao() {
        if (pesquisaSatisfacaoCampoDao == null) {
            try {
                pesquisaSatisfacaoCampoDao = getDao(PesquisaSatisfacaoCampo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return pesquisaSatisfacaoCampoDao;
    }

    public Dao<PesquisaSatisfacaoOpcao, Integer> getPesquisaSatisfacaoOpcaoDao() {
        if (pesquisaSatisfacaoOpcaoDao == null) {
            try {
                pesquisaSatisfacaoOpcaoDao = getDao(PesquisaSatisfacaoOpcao.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return pesquisaSatisfacaoOpcaoDao;
    }

    /**
     * Same pattern as the other getters, caching the Dao for PesquisaSatisfacaoResposta in its own
     * field.
     */
    public Dao<PesquisaSatisfacaoResposta, Integer> getPesquisaSatisfacaoRespostaDao() {
        if (PesquisaSatisfacaoRespostaDao == null) {
            try {
                PesquisaSatisfacaoRespostaDao = getDao(PesquisaSatisfacaoResposta.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return PesquisaSatisfacaoRespostaDao;
    }

    /**
     * Closes the connection source through super.close, then clears every cached Dao. The next
     * getter call then builds a fresh Dao instead of returning one bound to the closed source.
     * Between the two steps the fields still hold the old instances, so a concurrent getter call
     * in that window returns one of them.
     */
    @Override
    public void close() {
        super.close();

        marcacoesDao = null;
        relogiosDao = null;
        logMarcacaoPendenteDao = null;
        marcacaoPendenteDao = null;
        trabalhadorSelfieDao = null;
        relatorioEmailDao = null;
        cercaMarcacaoDao = null;
        cercaTrabalhador_TEMPDao = null;
        cercaTrabalhadorDao = null;
        cercaVirtual_TEMPDao = null;
        cercaVirtualDao = null;
        msgClassificacao_TEMPDao = null;
        msgClassificacaoDao = null;
        marcacaoCampoDao = null;
        opcao_TEMPDao = null;
        opcaoDao = null;
        campo_TEMPDao = null;
        campoDao = null;
        mensageria_TEMPDao = null;
        mensageriaDao = null;
        numeroMarcacaoDao = null;
        nsrInfoDao = null;
        nsrTrabalhador_TEMPDao = null;
        nsrTrabalhadorDao = null;
        aplicacaoDao = null;
        webServerDao = null;
        logLocalDao = null;
        categoriaTrabalhador_TEMPDao = null;
        categoriaTrabalhadorDao = null;
        classificacaoMarcacaoDao = null;
        configuracao_TEMPDao = null;
        configuracaoDao = null;
        classificacao_TEMPDao = null;
        classificacaoDao = null;
        trabalhador_TEMPDao = null;
        trabalhadorDao = null;
        quadroHorario_TEMPDao = null;
        quadroHorarioDao = null;
        categoria_TEMPDao = null;
        categoriaDao = null;
        nsrinfo_TEMPDao = null;
        horaNSRDao = null;
        marcacoesNovasDao = null;
        relogioNSRDao = null;
        selfieDao = null;
        logAtualizacaoDao = null;
        afastamentoDao = null;

        declaracoesDao = null;
        rastreabilidadeDao = null;
        PesquisaSatisfacaoRespostaDao = null;
        pesquisaSatisfacaoOpcaoDao = null;
        pesquisaSatisfacaoCampoDao = null;
        pesquisaSatisfacaoDao = null;
    }

    /**
     * Runs the callable in one transaction on this helper's connection source through ORMLite's
     * TransactionManager. It commits when call returns and rolls back when call throws, rethrowing
     * the failure as SQLException. The getters above build their Daos on the same connection
     * source, so their calls inside the callable share the transaction.
     */
    public <T> T callInTransaction(Callable<T> callable) throws SQLException {
        return TransactionManager.callInTransaction(this.getConnectionSource(), callable);
    }
}
